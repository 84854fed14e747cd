package com.belderix.iydpay.paymgr.newpay;

/**
 * The order a pay result belongs to.
 */
public class PayTransferData {

    /**
     * From parseTransferData this is empty, not null, when the echoed JSON has no orderId.
     */
    public String orderId;
}
