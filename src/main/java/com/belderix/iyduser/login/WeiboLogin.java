/*
 * Runs Weibo sign-in through the Sina SDK's SSO flow and reports one shared LoginResult to a
 * LoginListener. login() builds the share API and AuthInfo from the configured app key, redirect
 * URL and scope, then starts SsoHandler authorization. The hosting activity must forward
 * onActivityResult so the handler can finish. A valid token is saved, copied into the result and
 * used to fetch the user's profile by uid through UsersAPI. Failure and cancel paths set success
 * false with a description and notify the listener if one is set.
 */
package com.belderix.iyduser.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belderix.iydtools.AppConfig;
import com.belderix.iydtools.share.sharemgr.ShareResultDispatcher;
import com.belderix.iydtools.share.sharemgr.ShareManager;
import com.belderix.iydtools.share.sharemgr.TokenStore;
import com.belderix.iydtools.utils.IydLog;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLogin implements LoginPlatform {

    private Activity activity;
    IWeiboShareAPI shareApi;
    private AuthInfo authInfo;
    private Oauth2AccessToken oauthToken;

    /**
     * SSO 授权认证实例
     */
    private SsoHandler mSsoHandler;

    /**
     * Scope string passed to AuthInfo on every login().
     */
    private String mScope = "follow_app_official_microblog";

    private LoginListener listener;
    private LoginResult result = new LoginResult();

    /**
     * Only the activity is kept here; the SDK objects are built in login(), so onActivityResult
     * has nothing to forward until login() has run.
     */
    public WeiboLogin(Activity activity) {
        this.activity = activity;

    }

    @Override
    public void login() {
        printLog("login()");
        shareApi = WeiboShareSDK.createWeiboAPI(activity, AppConfig.getWeiboAppKey());
        authInfo = new AuthInfo(activity, AppConfig.getWeiboAppKey(),
                AppConfig.getWeiboRedirectUrl(), mScope);
        // Written before authorization starts, so every later callback carries them;
        // getLoginParams reads them as app_key and type.
        result.appId = AppConfig.getWeiboAppKey();
        result.action = "sina.action";
        authorize();
    }

    @Override
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public boolean isAvailable() {
        return true;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        printLog("onActivityResult");
        // mSsoHandler stays null until the first login(), so results that arrive earlier are
        // dropped.
        if (mSsoHandler != null) {
            printLog("onActivityResult 1111");
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void authorize() {
        printLog("authorize ");
        ssoAuthorize();
    }

    private void ssoAuthorize() {
        printLog("ssoAuthorize ");
        // A new handler is made on each attempt, so onActivityResult forwards to the most recent
        // one.
        mSsoHandler = new SsoHandler(activity, authInfo);
        WeiboAuthListener authListener = new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                printLog("ssoAuthorize onComplete");
                System.out.println("onComplete()");
                // 从 Bundle 中解析 Token
                oauthToken = Oauth2AccessToken.parseAccessToken(values);
                // If the parsed token is null or not session-valid, the token fields keep their
                // previous values; requestUserInfo still runs and stops early only when oauthToken
                // itself is null.
                if (oauthToken != null && oauthToken.isSessionValid()) {
                    TokenStore.saveToken(activity, oauthToken);
                    result.accessToken = oauthToken.getToken();
                    result.refreshToken = oauthToken.getRefreshToken();
                    // getExpiresTime returns a number; concatenating it with "" turns it into the
                    // string stored in expiresIn.
                    result.expiresIn = "" + oauthToken.getExpiresTime();
                    result.openId = oauthToken.getUid();
                }
                requestUserInfo();
            }

            @Override
            public void onCancel() {
                printLog("ssoAuthorize onCancel");
                result.success = false;
                result.description = "onCancel";
                if (listener != null) {
                    listener.onLoginResult(result);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                printLog("ssoAuthorize onWeiboException");
                // Besides the listener call below, the error is also reported through
                // ShareResultDispatcher with a message taken from ShareManager.
                ShareResultDispatcher.dispatch(1, ShareManager.getMessage(15));
                result.success = false;
                result.description = "onWeiboException";
                if (listener != null) {
                    listener.onLoginResult(result);
                }
            }
        };
        // An exception thrown while starting authorization is printed and login() returns; no
        // listener call happens on that path.
        try {
            mSsoHandler.authorize(authListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestUserInfo() {
        printLog("getUserInfo");
        // This catches only a null token; a token that failed the validity check still goes on to
        // the profile request.
        if (oauthToken == null) {
            printLog("getUserInfo 1111");
            result.success = false;
            result.description = "accessToken为空";
            if (listener != null) {
                listener.onLoginResult(result);
            }
            return;
        }
        printLog("getUserInfo 33333");
        RequestListener requestListener = new RequestListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                printLog("getUserInfo  onWeiboException");
                e.printStackTrace();
                result.success = false;
                result.description = "getUserInfo onWeiboException";
                if (listener != null) {
                    listener.onLoginResult(result);
                }
            }

            @Override
            public void onComplete(String response) {
                printLog("getUserInfo onComplete response=" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString yields "" for absent keys, so success is reported even when name
                    // or profile_image_url is missing.
                    result.success = true;
                    result.description = "getUserInfo mData";
                    result.nickname = jsonObject.optString("name");
                    result.figureUrl = jsonObject.optString("profile_image_url");
                    result.location = jsonObject.optString("location");
                    result.createdAt = jsonObject.optString("created_at");
                    if (listener != null) {
                        listener.onLoginResult(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            printLog("getUserInfo  55555 ");
            UsersAPI usersAPI = new UsersAPI(activity, AppConfig.getWeiboAppKey(), oauthToken);
            // The uid string must parse as a long; a null or non-numeric uid throws
            // NumberFormatException, which the catch below reports as "getUserInfo exception".
            usersAPI.show(Long.parseLong(oauthToken.getUid()), requestListener);
        } catch (Exception e) {
            e.printStackTrace();
            result.success = false;
            result.description = "getUserInfo exception";
            if (listener != null) {
                listener.onLoginResult(result);
            }
        }
    }

    /**
     * Uses the same keys as the QQ mapping. This class never fills gender, vip or level, so those
     * entries hold whatever the passed data carries, which is null for a result built only here.
     */
    @Override
    public Map<String, String> getLoginParams(LoginResult data) {
        printLog("  getLoginParams data=" + data);
        Map<String, String> params = new HashMap<>();
        params.put("type", data.action);
        params.put("app_key", data.appId);
        params.put("open_id", data.openId);
        params.put("nick_name", data.nickname);
        params.put("figure_url", data.figureUrl);
        params.put("gender", data.gender);
        params.put("is_vip", data.vip);
        params.put("vip_level", data.level);
        params.put("access_token", data.accessToken);
        params.put("expire_in", data.expiresIn);
        return params;
    }

    /**
     * Every log line from this class goes out under the tag "WebLogin" via IydLog.
     */
    private void printLog(String log) {
        IydLog.i("WebLogin", log);
    }

}
