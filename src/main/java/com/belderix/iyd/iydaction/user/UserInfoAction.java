package com.belderix.iyd.iydaction.user;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iydcore.event.user.LoginRequestEvent;
import com.belderix.iydcore.event.user.UserInfoRequestEvent;
import com.belderix.iydcore.event.user.UserLoginEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.UserIdEvent;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.CommonParams;
import com.belderix.iydtools.utils.IydLog;
import com.garlanor.reader.mamabidu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * The user's bootstrap at the start: a new user gets an id from the user server (kept in
 * USER_ID), a returning one has the server confirm the stored id. Either way the reply is a
 * successful UserInfoRequestEvent with the id, or a failed one. A returning user's member state is
 * asked for too, and kept for the Mine tab's member row.
 */
public class UserInfoAction extends BaseAction {

    public UserInfoAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(LoginRequestEvent event) {
        if (!event.isValid()) {
            return;
        }
        // Register and info requests go to different URLs but share one reply handling.
        request(NetConfig.USER_REGISTER_URL);
    }

    public void onEventBackgroundThread(UserInfoRequestEvent event) {
        if (!event.isValid()) {
            return;
        }
        request(NetConfig.USER_INFO_URL);
    }

    /**
     * The member check: the time is kept in seconds, and the member row's side text (USER_SUBTEXT,
     * its default when not a member) follows the answer; a changed text shows the row's dot again.
     */
    public void onEventBackgroundThread(UserLoginEvent event) {
        if (!event.isValid()) {
            return;
        }
        Map<String, String> params = CommonParams.getCommonParams(mIydApp);
        params.put("userId", event.userId);
        mIydApp.getHttpClient().post(NetConfig.USER_MEMBER_URL, UserInfoAction.class, NetConfig.USER_MEMBER_URL, params, new NetCallback() {
            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                JSONObject json;
                try {
                    json = new JSONObject(body);
                } catch (Exception e) {
                    IydLog.e("UserInfoAction", "bad answer " + body);
                    return;
                }
                // Stored in seconds; for example, 1700000000123 ms is kept as 1700000000.
                PrefUtils.putLong(SPKey.MEMBER_LAST_CHECK_TIME, System.currentTimeMillis() / 1000);
                String subText = null;
                if (json.optBoolean("member")) {
                    // The expire value is in seconds, hence the times 1000. An expire of 86400
                    // formats as 1970-01-02 in UTC and may show another day in other time zones.
                    String until = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(json.optLong("expire") * 1000));
                    subText = mIydApp.getString(R.string.str_mine_member_until, until);
                }
                // A non-member's text is null, which clears the stored one. The dot is set only
                // when the text changes, so the same answer again leaves it as the user left it.
                if (!TextUtils.equals(subText, PrefUtils.getString(SPKey.USER_SUBTEXT, null))) {
                    PrefUtils.putString(SPKey.USER_SUBTEXT, subText);
                    PrefUtils.putBoolean(SPKey.MINE_MEMBER_DOT, true);
                }
            }

            // A failed check leaves the stored member text and check time as they were.
            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
            }
        });
    }

    private void request(String url) {
        Map<String, String> params = CommonParams.getCommonParams(mIydApp);
        mIydApp.getHttpClient().post(url, UserInfoAction.class, url, params, new NetCallback() {
            @Override
            public void onSuccess(int statusCode, Response response, String body) {
                String userId = null;
                try {
                    userId = new JSONObject(body).optString("userId");
                } catch (Exception e) {
                    // An answer that doesn't parse leaves userId null and falls to the failed
                    // reply below.
                    IydLog.e("UserInfoAction", "bad answer " + body);
                }
                if (TextUtils.isEmpty(userId)) {
                    mEventBus.post(new UserInfoRequestEvent(false, null));
                    return;
                }
                // UserIdEvent goes out only when the id differs from the stored one, a first id
                // included. The success reply goes out either way.
                if (!userId.equals(PrefUtils.getString(SPKey.USER_ID, null))) {
                    PrefUtils.putString(SPKey.USER_ID, userId);
                    mEventBus.post(new UserIdEvent(userId));
                }
                mEventBus.post(new UserInfoRequestEvent(true, userId));
            }

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                // A network failure gets the same failed reply as an answer without an id.
                mEventBus.post(new UserInfoRequestEvent(false, null));
            }
        });
    }
}
