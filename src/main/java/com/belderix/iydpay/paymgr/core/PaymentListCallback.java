package com.belderix.iydpay.paymgr.core;

/**
 * Told when the payment list has been asked for, whether or not it came.
 */
public interface PaymentListCallback {

    /**
     * On failure both are null; on success buyUrl is the list's raw body and orderId is null.
     */
    void onLoaded(String buyUrl, String orderId);
}
