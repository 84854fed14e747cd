package com.belderix.iydcore.event.amuse;

/** Opens the amusement screen. */
public class OpenAmuseEvent {

    public Class<?> activityClass;

    /**
     * Names the screen by its class rather than holding an Activity instance.
     */
    public OpenAmuseEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
