package com.belderix.iydcore.event.web;

/** Opens the push settings. */
public class OpenPushSettingEvent {

    public Class<?> activityClass;

    /**
     * Only the asking screen is carried; no options go with it.
     */
    public OpenPushSettingEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
