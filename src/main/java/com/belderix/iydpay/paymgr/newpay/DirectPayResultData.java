package com.belderix.iydpay.paymgr.newpay;

/**
 * A direct payment's result for the page: status 1 paid, 2 in progress, 0 failed, -2 no result.
 */
public class DirectPayResultData {

    /**
     * Package-private fields, read by PayDataCodec.toJson.
     */
    String orderId;
    String message;
    String detail;
    String extra;
    /**
     * Left unset, the status is 0, which reads as failed.
     */
    int status;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "DirectPayResultData(" + status + "):" + orderId + " " + message;
    }
}
