/*
 * Adapts QQ payment to the PayHandler interface by handing each step to a new helper object.
 * initPay goes to the launcher, startPay to the SDK payer and handleActivityResult to the result
 * handler.
 */
package com.belderix.iydpay.paymgr.qqpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belderix.iydpay.paymgr.PayHandler;

import java.util.Map;

public class QqPayPlugin implements PayHandler {

    private String transferData;


    @Override
    public void initPay(Activity activity, String payData) {
        new QqPayLauncher().startPay(activity, payData);
    }

    /**
     * Cancelling takes no action and sends no broadcast.
     */
    @Override
    public void onCancel(Activity activity, String payData) {

    }

    @Override
    public void startPay(Activity activity, String payData, String transferData, Bundle data) {
        // The transfer data is kept because handleActivityResult puts it into its result
        // broadcast. If startPay has not run on this instance, that broadcast carries null.
        this.transferData=transferData;
        QqSdkPayer qqSdkPayer=new QqSdkPayer();
        qqSdkPayer.payByToken(activity,payData,transferData);
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        QqPayResultHandler qqPayResultHandler=new QqPayResultHandler();
        qqPayResultHandler.handleResult(activity,requestCode,resultCode,data,transferData);

    }

    @Override
    public Map<String, String> getPayParams() {
        // No extra payment parameters are supplied, and callers get null rather than an empty map.
        return null;
    }
}
