package com.belderix.iydtools.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

public class ApkUtils {

    /** The system installer's intent for the APK file. */
    public static Intent getInstallIntent(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The context is not used.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The package name the APK file declares, or null when it is no APK. */
    public static String getApkPackageName(File file, Context context) {
        // Flags 0 reads only the basic package info from the archive.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        return info == null ? null : info.packageName;
    }
}
