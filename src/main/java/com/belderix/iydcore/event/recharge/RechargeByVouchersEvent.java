package com.belderix.iydcore.event.recharge;

import com.belderix.iydtools.vouchers.model.CouponInfo;

/** Recharges with the voucher couponInfo, from the screen activityClass. */
public class RechargeByVouchersEvent {

    public CouponInfo couponInfo;
    public Class<?> activityClass;
    public String ref;

    /**
     * ref is kept as given; couponInfo and activityClass are not checked for null here.
     */
    public RechargeByVouchersEvent(CouponInfo couponInfo, Class<?> activityClass, String ref) {
        this.couponInfo = couponInfo;
        this.activityClass = activityClass;
        this.ref = ref;
    }
}
