package com.belderix.iydcore.event.recharge;

import com.belderix.iydtools.app.LoadingCallback;

/** Opens recharge: ref for statistics, from the screen activityClass. */
public class RechargeEvent extends LoadingCallback {

    public String ref;
    public Class<?> activityClass;
    public boolean vouchers;
    public android.os.Bundle bundle;

    /**
     * The short form leaves activityClass null and vouchers false; no constructor sets bundle.
     */
    public RechargeEvent(String ref) {
        this.ref = ref;
    }

    public RechargeEvent(String ref, Class<?> activityClass, boolean vouchers) {
        this.ref = ref;
        this.activityClass = activityClass;
        this.vouchers = vouchers;
    }
}
