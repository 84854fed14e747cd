// Stand-in for the Tencent XG push SDK (not served): no push service is reached; it keeps what
// the app sets and hands a delivered message to the app's callback.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

    static XGBasicPushNotificationBuilder builder;
    static XGPushNotifactionCallback callback;

    public static void setDefaultNotificationBuilder(Context context, XGBasicPushNotificationBuilder b) {
        builder = b;
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback c) {
        callback = c;
    }
}
