package com.belderix.iydcore.event.ad;

/** The screen of class activityClass is shown, where an ad may go. */
public class AdShowEvent {

    public Class<?> activityClass;

    /**
     * Names the screen by its class, so no Activity instance is held.
     */
    public AdShowEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
