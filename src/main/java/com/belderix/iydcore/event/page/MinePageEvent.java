package com.belderix.iydcore.event.page;

/** Asks for the "Mine" page, from a screen of class activityClass. */
public class MinePageEvent {

    public Class<?> activityClass;

    /**
     * Holds only the class, so no activity instance is kept alive.
     */
    public MinePageEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
