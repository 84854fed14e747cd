// Stand-in for the SwiftPass payment SDK's pay screen (com.switfpass.pay.activity.PayPlugin).
// unifiedH5Pay starts it for a result; it pays nothing by itself and answers the extra
// "resultCode" = "FAIL", unless a test has called pay(tokenId), as a person paying in the
// QQ wallet would, for that session: then "SUCCESS".
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.switfpass.pay.bean.RequestMsg;

import java.util.HashSet;
import java.util.Set;

public class PayPlugin extends Activity {

    /** The request code the pay screen is started with. */
    public static final int REQUEST_CODE = 0x5f0;

    private static final Set<String> paying = new HashSet<String>();

    /** The person pays the session tokenId when its pay screen comes up. */
    public static synchronized void pay(String tokenId) {
        paying.add(tokenId);
    }

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Intent intent = new Intent(activity, PayPlugin.class);
        intent.putExtra("token_id", msg.getTokenId());
        intent.putExtra("trade_type", msg.getTradeType());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid;
        synchronized (PayPlugin.class) {
            paid = paying.remove(getIntent().getStringExtra("token_id"));
        }
        setResult(RESULT_OK, new Intent().putExtra("resultCode", paid ? "SUCCESS" : "FAIL"));
        finish();
    }
}
