package com.belderix.iydtools.event;

public class UserIdEvent {

    /**
     * The id as text, kept as given; null is not checked.
     */
    public String userId;

    public UserIdEvent(String userId) {
        this.userId = userId;
    }
}
