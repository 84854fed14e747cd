package com.belderix.iydpay.paymgr;

import android.app.Activity;

import com.belderix.iydpay.paymgr.google.GooglePayProvider;
import com.belderix.iydpay.paymgr.qqpay.QqPayPlugin;

/**
 * The channel for a payment type, or null for a type this build can't pay with.
 */
public class PayHandlerFactory {

    /**
     * Types are compared exactly, and a null type gives null. Neither channel built here uses
     * activity.
     */
    public static PayHandler create(String type, Activity activity) {
        if ("google-pay".equals(type)) {
            return new GooglePayProvider();
        }
        if ("qq-pay".equals(type)) {
            return new QqPayPlugin();
        }
        return null;
    }
}
