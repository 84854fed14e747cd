package com.belderix.iydcore.event.page;

/**
 * Carries a screen's name as a plain string; nothing here checks it.
 */
public class ActivityNameEvent {

    public String name;

    public ActivityNameEvent(String name) {
        this.name = name;
    }
}
