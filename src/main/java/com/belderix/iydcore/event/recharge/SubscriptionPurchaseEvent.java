package com.belderix.iydcore.event.recharge;

/** Buys a subscription period of the given type and product code. */
public class SubscriptionPurchaseEvent {

    public Class<?> activityClass;
    public String type;
    public String pcode;

    /**
     * type and pcode are plain strings; no set of values is enforced here.
     */
    public SubscriptionPurchaseEvent(Class<?> activityClass, String type, String pcode) {
        this.activityClass = activityClass;
        this.type = type;
        this.pcode = pcode;
    }
}
