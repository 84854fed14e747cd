package com.belderix.iyd.iydaction.pay;

import android.content.Context;
import android.content.Intent;

import com.belderix.iydcore.event.pay.DirectPayEvent;
import com.belderix.iydcore.event.recharge.RechargeEvent;
import com.belderix.iydpay.paymgr.core.IydGooglePayActivity;
import com.belderix.iydpay.paymgr.newpay.DirectGooglePayActivity;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;

/**
 * A page's direct payment: the page's screen opens the direct pay screen with the page's data.
 * A page's recharge (payentry) opens the Google Play charge screen, its ref as the payment list's
 * param, with what the page asked to be done after.
 */
public class DirectPayAction extends BaseAction {

    public DirectPayAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(DirectPayEvent event) {
        Intent intent = new Intent(mIydApp, DirectGooglePayActivity.class);
        // The page's data is handed to the direct pay screen as it came.
        intent.putExtra("directPayData", event.data);
        mEventBus.post(new OpenActivityEvent(event.activityClass, intent));
    }

    public void onEventBackgroundThread(RechargeEvent event) {
        Intent intent = new Intent(mIydApp, IydGooglePayActivity.class);
        // Extras from the bundle go in first, so the page's ref below replaces any "param" the
        // bundle carries.
        if (event.bundle != null) {
            intent.putExtras(event.bundle);
        }
        intent.putExtra("param", event.ref);
        mEventBus.post(new OpenActivityEvent(event.activityClass, intent));
    }
}
