package com.belderix.xingepush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A tapped push notification: the app is opened with the notification's page in its extras.
 */
public class PushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open == null) {
            return;
        }
        open.putExtras(intent);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }
}
