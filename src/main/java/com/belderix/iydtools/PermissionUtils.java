package com.belderix.iydtools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

    /** True when the phone-state and storage permissions are both granted. */
    public static boolean hasPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks one permission. Outside an incoming IPC call, checkCallingOrSelfPermission looks at
     * the app's own grants.
     */
    public static boolean hasPermission(String permission, Context context) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
