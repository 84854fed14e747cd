// Stand-in for the Tencent XG push SDK (not served).
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction notification);
}
