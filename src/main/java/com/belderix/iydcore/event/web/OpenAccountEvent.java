package com.belderix.iydcore.event.web;

/** Opens the account screen at the given tab. */
public class OpenAccountEvent {

    public Class<?> activityClass;
    public int tab;

    /**
     * The tab is an index into the account screen; no range is checked here.
     */
    public OpenAccountEvent(Class<?> activityClass, int tab) {
        this.activityClass = activityClass;
        this.tab = tab;
    }
}
