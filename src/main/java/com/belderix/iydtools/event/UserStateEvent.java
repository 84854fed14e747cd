package com.belderix.iydtools.event;

public class UserStateEvent {

    /**
     * A class, not an instance, so the event holds no screen.
     */
    public Class<?> fromClass;

    public UserStateEvent(Class<?> fromClass) {
        this.fromClass = fromClass;
    }
}
