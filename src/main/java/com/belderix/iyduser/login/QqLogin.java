/*
 * Runs QQ sign-in through the Tencent SDK and reports one LoginResult to a LoginListener. login()
 * starts authorization with qqLoginListener, and the hosting activity must forward
 * onActivityResult so the SDK's response reaches that listener. A non-empty response has its
 * token, openid and expiry copied into the shared result and pushed into the Tencent instance;
 * then a user-info request fills the profile through userInfoListener. Each failure or cancel sets
 * success false with a description and notifies the listener if set. The same result object is
 * reused across attempts, so earlier fields remain until overwritten.
 */
package com.belderix.iyduser.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belderix.iydtools.AppConfig;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QqLogin implements LoginPlatform {

    private Activity activity;
    private Tencent tencent;

    private LoginListener listener;

    private UserInfo userInfo = null;

    /**
     * One instance is written by every callback and passed to the listener each time, so the
     * listener receives the same object on every report.
     */
    private LoginResult result = new LoginResult();

    public QqLogin(Activity activity) {
        this.activity = activity;
        // Created once per QqLogin with the configured QQ app id; login, ready and requestUserInfo
        // all work on this instance.
        tencent = Tencent.createInstance(AppConfig.getQqAppId(), activity);

    }

    @Override
    public void login() {
        Log.i("QQLogin", "logon1");
        // Both branches start the same authorization; the invalid-session branch first logs the
        // SDK out before starting a fresh login.
        if (!tencent.isSessionValid()) {
            Log.i("QQLogin", "logon2");
            tencent.logout(activity);
            tencent.login(activity, "all", qqLoginListener);
        } else {
            Log.i("QQLogin", "logon3");
            tencent.login(activity, "all", qqLoginListener);
        }
        // getLoginParams later reads these as the type and app_key entries.
        result.appId = AppConfig.getQqAppId();
        result.action = "qq.action";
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
        // The hosting activity must pass its activity results here; this is the path by which the
        // SDK's response reaches qqLoginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
    }


    /**
     * Handles the authorization step: error and cancel end the attempt, while a non-null,
     * non-empty JSON response continues to the token and user-info steps.
     */
    IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onError(UiError e) {
            result.success = false;
            result.description = "onError";
            if (listener != null) {
                listener.onLoginResult(result);
            }
            Log.i("QQLogin", "loginListener onError " + result);
        }

        @Override
        public void onComplete(Object o) {
            if (o == null) {
                result.success = false;
                result.description = "response为空， 登录失败";
                if (listener != null) {
                    listener.onLoginResult(result);
                }
                Log.i("QQLogin", "loginListener onComplete1 " + result);
                return;
            }
            JSONObject jsonResponse = (JSONObject) o;
            Log.i("QQLogin", "loginListener jsonResponse " + jsonResponse);
            // Null was excluded above, so this only rejects an empty object such as {}; a
            // non-empty object proceeds even if it lacks the token keys.
            if (jsonResponse != null && jsonResponse.length() == 0) {
                result.success = false;
                result.description = "jsonResponse为空， 登录失败";
                if (listener != null) {
                    listener.onLoginResult(result);
                }
                Log.i("QQLogin", "loginListener onComplete2 " + result);
                return;
            }
            Log.i("QQLogin", "qq登录成功");
            // Order matters: the token and openid must be stored in the Tencent instance before
            // requestUserInfo builds UserInfo from getQQToken and checks ready().
            handleTokenResponse(jsonResponse);
            requestUserInfo();
        }

        @Override
        public void onCancel() {
            result.success = false;
            result.description = "onCancel";
            if (listener != null) {
                listener.onLoginResult(result);
            }
            Log.i("QQLogin", result.description);
        }
    };

    /**
     * getString throws JSONException when a key is missing; the exception is printed and the
     * method returns without touching the SDK token, leaving the ready() check in requestUserInfo
     * to decide the outcome.
     */
    public void handleTokenResponse(JSONObject jsonResponse) {

        try {

            result.accessToken = jsonResponse.getString("access_token");
            result.openId = jsonResponse.getString("openid");
            result.expiresIn = jsonResponse.getString("expires_in");

            // The SDK token is updated only when all three values are non-empty; for example, an
            // empty expires_in leaves the Tencent session as it was.
            if (!TextUtils.isEmpty(result.accessToken)
                    && !TextUtils.isEmpty(result.expiresIn)
                    && !TextUtils.isEmpty(result.openId)) {
                tencent.setAccessToken(result.accessToken, result.expiresIn);
                tencent.setOpenId(result.openId);
            }
            Log.i("QQLogin", "initOpenidAndToken mData = " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a Tencent instance exists, its session is valid and its token carries an
     * openid; requestUserInfo uses this as its gate.
     */
    public boolean ready() {
        if (tencent == null) {
            return false;
        }
        boolean ready = tencent.isSessionValid() && tencent.getQQToken().getOpenId() != null;
        return ready;
    }

    private void requestUserInfo() {
        // UserInfo is built before the check but used only when ready() is true; otherwise the
        // attempt fails with "session invalid".
        userInfo = new UserInfo(activity, tencent.getQQToken());
        if (ready()) {
            userInfo.getUserInfo(userInfoListener);
        } else {
            result.success = false;
            result.description = "session invalid";
            if (listener != null) {
                listener.onLoginResult(result);
            }
            Log.i("QQLogin", "requestUserInfo not ready " + result);
        }
    }

    /**
     * Handles the profile step; this is the only place in the class that sets success to true.
     */
    IUiListener userInfoListener = new IUiListener() {
        @Override
        public void onError(UiError e) {
            result.success = false;
            result.description = "onError";
            if (listener != null) {
                listener.onLoginResult(result);
            }
            Log.i("QQLogin", "UserInfoListener onError=" + result);
        }

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                result.success = false;
                result.description = "UserInfoListener response为空";
                if (listener != null) {
                    listener.onLoginResult(result);
                }
                Log.i("QQLogin", "UserInfoListener onComplete1=" + result);
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // Null was ruled out above, so an object with at least one key counts as success and
            // an empty one reports failure.
            if (jsonResponse != null && jsonResponse.length() != 0) {
                Log.i("QQLogin", "UserInfoListener jsonResponse=" + jsonResponse);
                result.success = true;
                result.description = "UserInfoListener 获取信息成功";
                // optString returns an empty string for absent keys, so a response with only one
                // of these fields still reports success with the others empty.
                result.gender = jsonResponse.optString("gender");
                result.vip = jsonResponse.optString("vip");
                result.level = jsonResponse.optString("level");
                result.figureUrl = jsonResponse.optString("figureurl_qq_1");
                result.nickname = jsonResponse.optString("nickname");
                if (listener != null) {
                    listener.onLoginResult(result);
                }
                Log.i("QQLogin", "UserInfoListener onComplete3=" + result);
            } else {
                result.success = false;
                result.description = "UserInfoListener jsonResponse为空";
                if (listener != null) {
                    listener.onLoginResult(result);
                }
                Log.i("QQLogin", "UserInfoListener onComplete2=" + result);
            }
        }

        @Override
        public void onCancel() {
            result.success = false;
            result.description = "onCancel";
            if (listener != null) {
                listener.onLoginResult(result);
            }
            Log.i("QQLogon", "UserInfoListener onCancel=" + result);
        }
    };

    /**
     * HashMap keeps null values, so fields never filled, such as nickname after a failed profile
     * step, appear as null entries.
     */
    @Override
    public Map<String, String> getLoginParams(LoginResult data) {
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

}
