package com.belderix.iydcore.model;

/**
 * A user's subscription period, times in milliseconds.
 */
public class UserSubscription {

    public String userId;
    public boolean subscribed;
    public long subscriptionStart;
    public long subscriptionEnd;
    /**
     * serverCurrentTime is the server's clock, also in milliseconds.
     */
    public long serverCurrentTime;
}
