package com.belderix.iydcore.event.web;

/** Opens the settings screen; data holds the tab and where from. */
public class OpenSettingEvent {

    public Class<?> activityClass;
    public String data;

    /**
     * One string carries both the tab and where the request came from.
     */
    public OpenSettingEvent(Class<?> activityClass, String data) {
        this.activityClass = activityClass;
        this.data = data;
    }
}
