// Stand-in for the Tencent XG push SDK (not served): no push service is reached; it keeps what
// the app sets and hands a delivered message to the app's callback.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {

    static XGBasicPushNotificationBuilder builder;
    static XGPushNotifactionCallback callback;
    static String account;
    static String token;

    public static void setDefaultNotificationBuilder(Context context, XGBasicPushNotificationBuilder b) {
        builder = b;
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback c) {
        callback = c;
    }

    /** Binds account to this device; the device's token is made once, on first registration. */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        XGPushManager.account = account;
        // Answers at once on the calling thread with a local random token, where the XG SDK
        // answers after its push server replies.
        callback.onSuccess(token, 0);
    }
}
