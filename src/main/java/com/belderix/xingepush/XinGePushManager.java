package com.belderix.xingepush;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

/**
 * Binds the device to the user's account on XG push.
 */
public class XinGePushManager {

    public static void register(Context context, String account, final XinGeRegisterCallback callback) {
        XGPushManager.registerPush(context, account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                callback.onSuccess();
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                callback.onFail(errCode, msg);
            }
        });
    }
}
