// Stand-in for the YunOS account SDK (not served). SSO needs the YunOS account app (package com.yunos.account); authorizeSso starts
// it for a result, and the result is handed to the listener: cancelled, an error (extra error),
// or authorised, with an auth code answered from the app id.
package com.yunos.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.UUID;

public class SsoClient {

    public static final String ACCOUNT_PACKAGE = "com.yunos.account";

    private final Activity activity;
    private final String appId;
    private a_2 listener;
    private int requestCode;

    public SsoClient(Activity activity, String appId, Object extra) {
        this.activity = activity;
        this.appId = appId;
    }

    public static boolean isSsoSupport(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ACCOUNT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean authorizeSso(a_2 listener, int requestCode) {
        if (!isSsoSupport(activity)) {
            return false;
        }
        this.listener = listener;
        this.requestCode = requestCode;
        Intent intent = new Intent("com.yunos.account.action.SSO_AUTHORIZE");
        intent.setPackage(ACCOUNT_PACKAGE);
        intent.putExtra("app_id", appId);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != this.requestCode) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data.hasExtra("error")) {
            listener.a(new AuthError(data.getStringExtra("error")));
        } else {
            // The auth code is made here from the app id and a random UUID, not read from the
            // account app's result.
            listener.a(new AccessToken(UUID.nameUUIDFromBytes((appId + ":" + UUID.randomUUID()).getBytes()).toString()));
        }
    }
}
