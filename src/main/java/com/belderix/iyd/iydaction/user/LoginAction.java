package com.belderix.iyd.iydaction.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.belderix.iydcore.event.login.LoginEvent;
import com.belderix.iydcore.event.user.LoginStatusEvent;
import com.belderix.iydcore.event.w.LoginResultEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.event.ActivityResultEvent;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iyduser.login.LoginListener;
import com.belderix.iyduser.login.LoginPlatform;
import com.belderix.iyduser.login.LoginResult;
import com.belderix.iyduser.login.QqLogin;
import com.belderix.iyduser.login.WeChatLogin;
import com.belderix.iyduser.login.WeiboLogin;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Runs the platform login a LoginEvent asks for (100 QQ, 101 WeChat, 102 Weibo) on the screen
 * that asked. The screen's activity results and WeChat's answer (broadcast by WXEntryActivity) go
 * to the platform under way. A login the platform reports done is sent to the user server, and
 * the user it answers becomes the app's logged-in user; a failed or cancelled one leaves the user
 * as it was and is reported as a failed LoginResultEvent.
 */
public class LoginAction extends BaseAction {

    /**
     * The login under way. A new LoginEvent replaces it, and results and broadcasts go only to it.
     */
    private LoginPlatform platform;

    public LoginAction(Context context) {
        super(context);
        // Registered once for the action's life. Broadcasts that arrive with no login under way
        // are ignored.
        BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (platform != null) {
                    platform.handleIntent(intent);
                }
            }
        };
        IntentFilter filter = new IntentFilter("cn.velvinor.login.aciton");
        // Apps targeting Android 14 must give the export flag, which does not exist before Android
        // 13. Not exported keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mIydApp.registerReceiver(wechatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mIydApp.registerReceiver(wechatReceiver, filter);
        }
    }

    public void onEventMainThread(LoginEvent event) {
        // Without a live screen the login does not start, and no result is posted.
        Activity screen = IydBaseApplication.getLiveActivity(event.activityClass);
        if (screen == null) {
            return;
        }
        final LoginPlatform login;
        if (event.platform == 100) {
            login = new QqLogin(screen);
        } else if (event.platform == 101) {
            // WeChat's login runs on the app, and its answer arrives through the broadcast above.
            login = new WeChatLogin(mIydApp, mEventBus);
        } else if (event.platform == 102) {
            login = new WeiboLogin(screen);
        } else {
            // Unknown platform codes are ignored, with no failure posted.
            return;
        }
        platform = login;
        login.setListener(new LoginListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                // The field is cleared only if this login is still the one under way, so a late
                // result from a replaced login keeps the newer one.
                if (platform == login) {
                    platform = null;
                }
                if (result.success) {
                    sendToUserServer(login, result);
                } else {
                    failed();
                }
            }
        });
        login.login();
    }

    public void onEventMainThread(ActivityResultEvent event) {
        if (platform != null) {
            platform.onActivityResult(event.requestCode, event.resultCode, event.data);
        }
    }

    private void sendToUserServer(LoginPlatform login, final LoginResult result) {
        mIydApp.getHttpClient().post(NetConfig.USER_LOGIN_URL, LoginAction.class, NetConfig.USER_LOGIN_URL,
                login.getLoginParams(result), new NetCallback() {
                    @Override
                    public void onSuccess(int statusCode, Response response, String body) {
                        String userId = null;
                        try {
                            // A missing userId reads as "" and a bad body leaves null. Both count
                            // as a failure below.
                            userId = new JSONObject(body).optString("userId");
                        } catch (Exception e) {
                            IydLog.e("LoginAction", "bad answer " + body);
                        }
                        if (TextUtils.isEmpty(userId)) {
                            failed();
                            return;
                        }
                        // Nickname and login flag are stored on every success, even for the same
                        // user.
                        PrefUtils.putString(SPKey.USER_NICK_NAME, result.nickname);
                        PrefUtils.putBoolean(SPKey.IS_LOGIN_USER, true);
                        // as the page's switch_user: a new user is stored and announced
                        if (!userId.equals(PrefUtils.getString(SPKey.USER_ID, null))) {
                            PrefUtils.putString(SPKey.USER_ID, userId);
                            mEventBus.post(new LoginResultEvent(userId, true));
                        }
                        LoginStatusEvent status = new LoginStatusEvent();
                        status.tag = 1;
                        mEventBus.post(status);
                    }

                    @Override
                    public void onFailure(int statusCode, String message, Throwable throwable) {
                        failed();
                    }
                });
    }

    private void failed() {
        // A failure carries the user id as it was, null when no one is logged in.
        mEventBus.post(new LoginResultEvent(PrefUtils.getString(SPKey.USER_ID, null), false));
    }
}
