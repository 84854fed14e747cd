package com.belderix.iydtools.event;

public class UserAgentEvent {

    /**
     * Kept as given; null is not checked.
     */
    public String userAgent;

    public UserAgentEvent(String userAgent) {
        this.userAgent = userAgent;
    }
}
