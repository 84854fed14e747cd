package com.belderix.iydcore.event.login;

/** Asks for the quick login; jumpUrl opens after. */
public class QuickLoginEvent {

    public Class<?> activityClass;
    /**
     * jumpUrl is not a constructor argument and stays null unless assigned.
     */
    public String jumpUrl;

    public QuickLoginEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
