package com.belderix.iydpay.paymgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * One pay channel. Each step's outcome is broadcast on "cn.velvinor.paymgr.action" with a
 * "status" extra: 1 ready (with "pay_data"), 2 paid, 3 failed, 4 cancelled; "transfer_data"
 * carries the order's data back.
 */
public interface PayHandler {

    /** Readies the channel for payData (one entry of the payment list). */
    void initPay(Activity activity, String payData);

    /**
     * Called when the payment for payData is given up.
     */
    void onCancel(Activity activity, String payData);

    /** Pays the order payData the server made; transferData is echoed in the result. */
    void startPay(Activity activity, String payData, String transferData, Bundle payParams);

    /** The channel's own fields for the server's makePayment, or null. */
    Map<String, String> getPayParams();

    /**
     * The screen forwards its activity results here, for channels that pay through another
     * activity.
     */
    void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /** Data a channel's SDK broadcast on "cn.velvinor.paymgr.sdk.pay.action"; no channel here has any. */
    default void onSdkResult(Activity activity, String data) {
    }
}
