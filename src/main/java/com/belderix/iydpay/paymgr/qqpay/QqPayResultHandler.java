/*
 * Turns the intent returned from the QQ payment screen into a result broadcast on the paymgr
 * action. The broadcast carries status 2 for success or 3 otherwise, along with the transfer data
 * passed in. requestCode and resultCode are not consulted; only the intent's resultCode extra
 * decides the outcome.
 */
package com.belderix.iydpay.paymgr.qqpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.belderix.iydtools.utils.IydLog;

public class QqPayResultHandler {
    /**
     * QQ 回跳结果处理类
     */

    public void handleResult(Activity activity, int requestCode, int resultCode, Intent data, String transferData) {
        // A missing return intent counts as a failed payment, status 3.
        if (data == null) {
            // 回跳的intent为空
            Intent intent = new Intent();
            intent.putExtra("status", 3);
            intent.putExtra("transfer_data", transferData);
            intent.setAction("cn.velvinor.paymgr.action");
            activity.sendBroadcast(intent);
        } else {
            // 回跳数据正常，取出resultCode的支付结果值
            String respCode = data.getExtras().getString("resultCode");
            IydLog.e("lff0022 handleResult respCode =" + respCode);
            // The match ignores case, so "success" also counts. A null or empty value, or any
            // other text, falls to the failure branch.
            if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("SUCCESS")) {
                IydLog.e("lff0022  handleResult 1111");
                // 支付结果码为SUCCESS，表示支付成功
                Intent intent = new Intent();
                intent.putExtra("status", 2);
                intent.putExtra("transfer_data", transferData);
                intent.setAction("cn.velvinor.paymgr.action");
                activity.sendBroadcast(intent);
            } else {
                IydLog.e("lff0022 handleResult 22222");
                Intent intent = new Intent();
                intent.putExtra("status", 3);
                intent.putExtra("transfer_data", transferData);
                intent.setAction("cn.velvinor.paymgr.action");
                activity.sendBroadcast(intent);
                // 支付结果码不是SUCCESS，即为支付失败
            }

        }
    }
}
