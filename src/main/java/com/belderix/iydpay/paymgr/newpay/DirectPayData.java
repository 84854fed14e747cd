package com.belderix.iydpay.paymgr.newpay;

/**
 * What a page asks to pay directly: the product, the payment type, the channel's data and the
 * page's extra message for the server.
 */
public class DirectPayData {

    /**
     * Filled only by PayDataCodec.parseDirectPayData; there are no setters.
     */
    String productId;
    String type;
    String data;
    String extra;

    public String getProductId() {
        return productId;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "DirectPayData(" + type + "):" + productId;
    }
}
