// Stand-in for the Sina Weibo SDK (not served). authorize starts the Weibo app for a result; its result is handed to the listener:
// cancelled, an error (extra error), or authorised, the token answered from the request.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 32973;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        this.listener = listener;
        Intent intent = new Intent("com.sina.weibo.remotessoservice");
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        activity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || listener == null) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data != null && data.hasExtra("error")) {
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        } else {
            // Unlike the real SDK, whose tokens Weibo's servers issue, this stub derives the uid
            // from app key and scope and invents random tokens.
            String seed = authInfo.getAppKey() + ":" + authInfo.getScope();
            Bundle values = new Bundle();
            values.putString("uid", String.valueOf(UUID.nameUUIDFromBytes(seed.getBytes()).getMostSignificantBits() & 0xffffffffL));
            values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
            values.putString("refresh_token", UUID.randomUUID().toString().replace("-", ""));
            values.putString("expires_in", "157679999");
            listener.onComplete(values);
        }
    }
}
