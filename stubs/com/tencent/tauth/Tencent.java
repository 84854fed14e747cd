// Stand-in for the Tencent QQ connect SDK (not served). Login and share start the QQ app for a
// result, as the SDK does; the result the QQ app returns is handed to the listener: cancelled,
// an error (extras key_error_code, key_error_msg), or done, answered from the request sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static Intent pendingRequest;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent("com.tencent.qq.action.LOGIN");
        intent.putExtra("client_id", token.getAppId());
        intent.putExtra("scope", scope);
        start(activity, intent, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent("com.tencent.qq.action.SHARE_TO_QQ");
        intent.putExtras(params);
        intent.putExtra("client_id", token.getAppId());
        start(activity, intent, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = new Intent("com.tencent.qq.action.SHARE_TO_QZONE");
        intent.putExtras(params);
        intent.putExtra("client_id", token.getAppId());
        start(activity, intent, REQUEST_QZONE_SHARE);
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        pendingRequest = intent;
        activity.startActivityForResult(intent, requestCode);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        Intent request = pendingRequest;
        if (request == null || listener == null) {
            return false;
        }
        pendingRequest = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data != null && data.hasExtra("key_error_code")) {
            listener.onError(new UiError(data.getIntExtra("key_error_code", -1),
                    data.getStringExtra("key_error_msg"), data.getStringExtra("key_error_detail")));
        } else {
            // The answer comes from the request sent, not from the returned intent the QQ connect
            // SDK would parse, so every user of one app id and scope gets the same openid.
            listener.onComplete(answer(requestCode, request));
        }
        return true;
    }

    private static JSONObject answer(int requestCode, Intent request) {
        try {
            JSONObject json = new JSONObject().put("ret", 0);
            if (requestCode == REQUEST_LOGIN) {
                String seed = request.getStringExtra("client_id") + ":" + request.getStringExtra("scope");
                json.put("openid", UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase());
                json.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                json.put("expires_in", "7776000");
            }
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
