package com.belderix.iydcore.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /** True when permission is not granted yet, so it has to be asked for. */
    public static boolean needRequest(String permission, Context context) {
        return context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }
}
