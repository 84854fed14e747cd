// Stand-in for the Tencent QQ connect SDK (not served): the user-info call answers, on the main
// thread, with the profile of the session's open id.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "token invalid", null));
                    return;
                }
                try {
                    String id = token.getOpenId();
                    // The profile is built here from the open id, with a fixed gender, vip and
                    // level; the QQ connect SDK fetches it from the server.
                    listener.onComplete(new JSONObject().put("ret", 0)
                            .put("nickname", "QQ" + id.substring(0, 6))
                            .put("gender", "男")
                            .put("figureurl_qq_1", "http://q.qlogo.cn/qqapp/" + token.getAppId() + "/" + id + "/40")
                            .put("vip", "0")
                            .put("level", "0"));
                } catch (JSONException e) {
                    listener.onError(new UiError(-4, e.getMessage(), null));
                }
            }
        });
    }
}
