package com.belderix.iydpay.paymgr.newpay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.belderix.iydtools.app.IydBaseActivity;

import org.json.JSONObject;

/**
 * Shows a direct payment's result ("directPayResultStr") to the person who paid.
 */
public class DirectPayResultActivity extends IydBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        setContentView(text);
        try {
            // A missing extra or JSON that cannot be parsed ends in the catch below and shows
            // "payment failed".
            JSONObject result = new JSONObject(getIntent().getStringExtra("directPayResultStr"));
            String message = result.optString("message");
            // The server's own message wins; without one, the status is turned into text as in
            // DirectPayResultData, anything unknown meaning failed.
            if (TextUtils.isEmpty(message)) {
                switch (result.optInt("status")) {
                    case 1:
                        message = "支付成功";
                        break;
                    case 2:
                        message = "支付处理中";
                        break;
                    case -2:
                        message = "支付无结果";
                        break;
                    default:
                        message = "支付失败";
                }
            }
            String orderId = result.optString("orderId");
            // The order id goes on a second line only when there is one.
            text.setText(TextUtils.isEmpty(orderId) ? message : message + "\n订单号：" + orderId);
        } catch (Exception e) {
            text.setText("支付失败");
        }
    }
}
