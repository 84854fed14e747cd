// Stand-in for the Tencent XG push SDK (not served): the notification style the app sets.
package com.tencent.android.tpush;

public class XGBasicPushNotificationBuilder {

    int icon;
    int largeIcon;
    int smallIcon;

    public XGBasicPushNotificationBuilder setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public XGBasicPushNotificationBuilder setNotificationLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public XGBasicPushNotificationBuilder setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }
}
