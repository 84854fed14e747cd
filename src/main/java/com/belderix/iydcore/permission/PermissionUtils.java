package com.belderix.iydcore.permission;

import android.content.Context;

public class PermissionUtils {

    /** True when permission is not granted yet, so it has to be asked for. */
    public static boolean needRequest(String permission, Context context) {
        // Negates the tools check, so true means the permission is still missing.
        return !com.belderix.iydtools.PermissionUtils.hasPermission(permission, context);
    }
}
