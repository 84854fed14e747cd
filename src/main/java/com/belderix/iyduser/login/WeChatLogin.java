/*
 * Runs WeChat sign-in in three steps. login() sends an auth request through the WeChat SDK,
 * handleIntent() receives the returned code, and two HTTP calls exchange that code for tokens and
 * then fetch the profile. Every step writes into one shared LoginResult, whose action and appId
 * are set in the constructor. The listener is called without a null check, so setListener must
 * come before login() or handleIntent(). Success is reported only after the profile reply parses,
 * and that report is posted to the main handler.
 */
package com.belderix.iyduser.login;

import android.content.Intent;
import android.text.TextUtils;

import com.belderix.iydtools.AppConfig;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.net.NetCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatLogin implements LoginPlatform {

    private IydBaseApplication application;
    private IWXAPI api;
    private LoginListener listener;
    private de.greenrobot.event.EventBus mEvent;
    private LoginResult result = new LoginResult();

    /**
     * Neither URL contains '?', so the query builders in requestAccessToken and requestUserInfo
     * take their else branch and start the query with '?'.
     */
    private final String authUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
    private final String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo";

    public WeChatLogin(IydBaseApplication application, de.greenrobot.event.EventBus mEvent) {
        this.application = application;
        // Built on the application context with the configured WeChat app id; used for install
        // checks and for sending the auth request.
        this.api = WXAPIFactory.createWXAPI(this.application, AppConfig.getWechatAppId(), false);
        result.action = "wechat.action";
        result.appId = AppConfig.getWechatAppId();
        this.mEvent = mEvent;
    }

    @Override
    public void login() {
        // When WeChat is not installed, the attempt fails at once with success false and no
        // description, and a toast asks the user to install the client.
        if (!api.isWXAppInstalled()) {
            result.success = false;
            listener.onLoginResult(result);
            ToastUtils.show(application, "请安装微信客户端");
            return;
        }
        // The snsapi_userinfo scope asks for profile access, which the later userinfo call needs;
        // state is a fixed marker string sent along with the request.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_get_login_code";
        api.sendReq(req);
    }

    @Override
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public Map<String, String> getLoginParams(LoginResult data) {
        Map<String, String> params = new HashMap<>();

        params.put("type", data.action);
        params.put("app_key", data.appId);
        params.put("access_token", data.accessToken);
        params.put("expire_in", data.expiresIn);
        params.put("refresh_token", data.refreshToken);
        params.put("open_id", data.openId);
        params.put("nick_name", data.nickname);
        params.put("gender", data.gender);
        params.put("province", data.province);
        params.put("city", data.city);
        params.put("country", data.country);
        params.put("figure_url", data.figureUrl);
        params.put("union_id", data.unionId);
        return params;
    }

    @Override
    public void handleIntent(Intent intent) {
        // A null intent counts as a failed login.
        if (intent == null) {
            result.success = false;
            listener.onLoginResult(result);
            return;
        }

        // An intent with any other action is ignored with no callback. For the matching action,
        // the isGetCodeSuccess extra defaults to false, so a missing extra counts as failure.
        if ("cn.velvinor.login.aciton".equals(intent.getAction())) {
            if (intent.getBooleanExtra("isGetCodeSuccess", false)) {
                String code = intent.getStringExtra("code");
                requestAccessToken(code);
            } else {
                result.success = false;
                listener.onLoginResult(result);
            }
        }


    }

    @Override
    public boolean isAvailable() {
        return api.isWXAppInstalled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * An empty or null code fails at once; otherwise the code is sent with the app id and secret
     * as query parameters.
     */
    private void requestAccessToken(String code) {
        if (TextUtils.isEmpty(code)) {
            result.success = false;
            listener.onLoginResult(result);
            return;
        }
        String loadUrl = "";
        // Example: authUrl has no '?', so the URL becomes authUrl +
        // "?appid=...&secret=...&code=...&grant_type=authorization_code".
        if (authUrl.contains("?")) {
            loadUrl = authUrl + "&appid=" + AppConfig.getWechatAppId()
                    + "&secret=" + AppConfig.getWechatAppSecret() + "&code="
                    + code + "&grant_type=authorization_code";
        } else {
            loadUrl = authUrl + "?appid=" + AppConfig.getWechatAppId()
                    + "&secret=" + AppConfig.getWechatAppSecret() + "&code="
                    + code + "&grant_type=authorization_code";
        }
        application.getNetManager().sendRequest(loadUrl, WeChatLogin.class, "WEICHATLOGIN",
                null, false, new NetCallback() {
                    @Override
                    public void onFailure(int statusCode, String headers, Throwable throwable) {
                        // Unlike the parse-failure path below, this failure calls the listener
                        // directly from the callback instead of posting to the main handler.
                        result.success = false;
                        listener.onLoginResult(result);
                    }

                    @Override
                    public void onSuccess(int statusCode, Response headers, String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws if any of the four keys is missing, for example in
                            // a reply without access_token; that lands in the catch and reports
                            // failure.
                            WeChatLogin.this.result.accessToken = jsonObject.getString("access_token");
                            WeChatLogin.this.result.expiresIn = jsonObject.getString("expires_in");
                            WeChatLogin.this.result.refreshToken = jsonObject.getString("refresh_token");
                            WeChatLogin.this.result.openId = jsonObject.getString("openid");
                            // The profile request starts only after all four token fields are
                            // stored, because its URL is built from accessToken and openId.
                            requestUserInfo();
                        } catch (JSONException e) {
                            application.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    WeChatLogin.this.result.success = false;
                                    listener.onLoginResult(WeChatLogin.this.result);

                                }
                            });
                        }
                    }
                });
    }

    private void requestUserInfo() {
        String loadUrl = "";
        // The URL carries the access token and openid that requestAccessToken stored, so this must
        // run after that step has filled them.
        if (userInfoUrl.contains("?")) {
            loadUrl = userInfoUrl + "&access_token=" + result.accessToken
                    + "&openid=" + result.openId;
        } else {
            loadUrl = userInfoUrl + "?access_token=" + result.accessToken
                    + "&openid=" + result.openId;
        }
        application.getNetManager().sendRequest(loadUrl, WeChatLogin.class, "WEICHATUSERINFO", null, false, new NetCallback() {
            @Override
            public void onFailure(int statusCode, String headers, Throwable throwable) {
                WeChatLogin.this.result.success = false;
                listener.onLoginResult(WeChatLogin.this.result);
            }

            @Override
            public void onSuccess(int statusCode, Response headers, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Every field uses getString, so one missing key, such as unionid, throws and
                    // fails the whole login; fields parsed before it stay in result.
                    WeChatLogin.this.result.openId = jsonObject.getString("openid");
                    WeChatLogin.this.result.nickname = jsonObject.getString("nickname");
                    WeChatLogin.this.result.gender = jsonObject.getString("sex");
                    WeChatLogin.this.result.province = jsonObject.getString("province");
                    WeChatLogin.this.result.city = jsonObject.getString("city");
                    WeChatLogin.this.result.country = jsonObject.getString("country");
                    WeChatLogin.this.result.figureUrl = jsonObject.getString("headimgurl");
                    WeChatLogin.this.result.unionId = jsonObject.getString("unionid");

                    // success is set to true inside the posted runnable, so the flag change and
                    // the listener call both run on the main handler's thread.
                    application.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            WeChatLogin.this.result.success = true;
                            listener.onLoginResult(WeChatLogin.this.result);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    application.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            WeChatLogin.this.result.success = false;
                            listener.onLoginResult(WeChatLogin.this.result);
                        }
                    });
                }
            }
        });
    }
}
