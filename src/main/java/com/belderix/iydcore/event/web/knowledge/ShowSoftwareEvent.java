package com.belderix.iydcore.event.web.knowledge;

/** Opens the knowledge library over the screen activityClass. */
public class ShowSoftwareEvent {

    public Class<?> activityClass;

    /**
     * No options beyond the screen the library opens over.
     */
    public ShowSoftwareEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
