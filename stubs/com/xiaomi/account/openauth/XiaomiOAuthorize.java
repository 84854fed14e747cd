// Stand-in for the Xiaomi OAuth SDK (not served). The user is taken to have agreed: startGetAccessToken answers with a token
// issued for the app id, redirect url and scopes asked; callOpenApi answers /user/profile and
// /user/openidV2 for a token it issued.
package com.xiaomi.account.openauth;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class XiaomiOAuthorize {

    private static final Map<String, Long> issued = new ConcurrentHashMap<String, Long>();

    private Long appId;
    private String redirectUrl;
    private int[] scope;

    public XiaomiOAuthorize setAppId(Long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setScope(int[] scope) {
        this.scope = scope;
        return this;
    }

    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetAccessToken(Activity activity) {
        return new XiaomiOAuthFuture<XiaomiOAuthResults>(new Callable<XiaomiOAuthResults>() {
            @Override
            public XiaomiOAuthResults call() throws Exception {
                if (appId == null || redirectUrl == null || scope == null) {
                    throw new XMAuthericationException("invalid request: " + appId + " " + redirectUrl + " " + Arrays.toString(scope));
                }
                // No sign-in or consent page is shown and the activity is unused, unlike the
                // Xiaomi SDK.
                String token = "V3_" + UUID.randomUUID().toString().replace("-", "");
                issued.put(token, appId);
                return new XiaomiOAuthResults(token, "7776000", UUID.randomUUID().toString(), "HmacSha1");
            }
        });
    }

    public XiaomiOAuthFuture<String> callOpenApi(Context context, final Long clientId, final String path, final String token,
                                                 String macKey, String macAlgorithm) {
        return new XiaomiOAuthFuture<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // macKey and macAlgorithm are ignored here, while the Xiaomi SDK signs each call
                // with them.
                if (token == null || !clientId.equals(issued.get(token))) {
                    throw new XMAuthericationException("invalid token");
                }
                String user = UUID.nameUUIDFromBytes((clientId + ":" + token).getBytes()).toString().replace("-", "");
                JSONObject data = new JSONObject();
                if ("/user/profile".equals(path)) {
                    data.put("miliaoNick", "mi" + user.substring(0, 6)).put("miliaoIcon", "http://avatar.xiaomi.example/" + user + ".jpg");
                } else if ("/user/openidV2".equals(path)) {
                    data.put("openId", user);
                } else {
                    throw new IOException("unknown api " + path);
                }
                return new JSONObject().put("result", "ok").put("data", data).toString();
            }
        });
    }
}
