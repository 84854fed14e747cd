// Stand-in for the Sina Weibo SDK (not served): users/show answers, on the main thread, with the profile of the token's uid.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {

    private final Oauth2AccessToken token;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken token) {
        this.token = token;
    }

    public void show(final long uid, final RequestListener listener) {
        // Unlike the real SDK, this stub makes no network call and builds the profile locally.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid() || !String.valueOf(uid).equals(token.getUid())) {
                    listener.onWeiboException(new WeiboException("21327 expired_token"));
                    return;
                }
                try {
                    listener.onComplete(new JSONObject().put("id", uid).put("idstr", String.valueOf(uid))
                            .put("name", "weibo" + uid).put("screen_name", "weibo" + uid)
                            .put("profile_image_url", "http://tva1.sinaimg.cn/default/" + uid + ".jpg")
                            .put("location", "").put("created_at", "").toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
