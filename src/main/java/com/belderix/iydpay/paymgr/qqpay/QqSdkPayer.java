/*
 * Starts a QQ H5 payment through the PayPlugin SDK using a prepay token taken from the pay data.
 * The token is read from structure.token_id and wrapped in a RequestMsg with the QQ WAP trade
 * type. That request is handed to unifiedH5Pay on the UI thread. Parse failures are reported as a
 * status-3 broadcast carrying the transfer data.
 */
package com.belderix.iydpay.paymgr.qqpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.belderix.iydtools.utils.IydLog;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONObject;

public class QqSdkPayer {

    /**
     * Both fields are set at the start of each payByToken call and are used by the UI-thread
     * runnable and the error broadcast.
     */
    private Activity mActivity;
    private String transferData;

    public void payByToken(final Activity activity, String data, String transferData){
        this.transferData=transferData;
        mActivity=activity;
        IydLog.e("lff0022 ThirdQQSDKPay  pay data =" + data);
        IydLog.e("lff0022 ThirdQQSDKPay transferData:", transferData);
        // Empty pay data ends the call silently, with no payment and no broadcast, unlike the
        // parse-failure path below.
        if (TextUtils.isEmpty(data)) {
            IydLog.e("lff0022 ThirdQQSDKPay data==null:");
            return;
        }
        try {
            JSONObject obj = new JSONObject(data);
            // The expected shape is {structure: {token_id: ...}}. A missing object or key throws
            // JSONException and lands in the catch.
            JSONObject structObj=obj.getJSONObject("structure");
            String tokenId =structObj.getString("token_id");
            final RequestMsg requestMsg = new RequestMsg();
            requestMsg.setTokenId(tokenId);// 预支付会话标识
            requestMsg.setTradeType(MainApplication.PAY_QQ_WAP);// 支付类型
            // The catch guards only the parsing. The SDK call runs later on the UI thread, so an
            // exception there does not become a status-3 broadcast.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PayPlugin.unifiedH5Pay(mActivity, requestMsg);
                }
            });

        } catch (Exception e) {
            IydLog.e("lff0022 ThirdQQSDKPay e:", e.toString());
            e.printStackTrace();
            Intent intent = new Intent();
            intent.putExtra("status", 3);
            intent.putExtra("transfer_data", this.transferData);
            intent.setAction("cn.velvinor.paymgr.action");
            mActivity.sendBroadcast(intent);
        }
    }
}
