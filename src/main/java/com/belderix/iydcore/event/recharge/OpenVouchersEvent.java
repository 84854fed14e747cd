package com.belderix.iydcore.event.recharge;

/** Opens the vouchers list over the screen activityClass. */
public class OpenVouchersEvent {

    public Class<?> activityClass;

    /**
     * Only the screen class is held, never an activity instance.
     */
    public OpenVouchersEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
