package com.belderix.iydcore.jfq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.belderix.iydtools.utils.ApkUtils;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;

/**
 * A points-wall app on this phone: installed, its APK downloaded (named by the md5 of its url on
 * external storage), opened, installed, and opened once its install is seen.
 */
public class JFQHelper {

    private final JFQData data;
    private final Context context;

    public JFQHelper(JFQData data, Context context) {
        this.data = data;
        this.context = context;
    }

    public boolean isInstalled() {
        try {
            // Flags 0 ask for no extra info; only whether the package exists matters.
            context.getPackageManager().getPackageInfo(data.packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isDownloaded() {
        // The file name comes from the md5 of url, so the same url always maps to the same file.
        return new File(PathUtils.getStorageDir() + Md5Utils.md5OfString(data.url) + ".apk").exists();
    }

    public void openApp() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(data.packageName);
        // No launch intent means the package is absent or has no launcher entry, and nothing
        // opens.
        if (intent != null) {
            // Needed because context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void installApk(String apkPath) {
        context.startActivity(ApkUtils.getInstallIntent(new File(apkPath), context));
    }

    /** Opens the app when the system says its package was added. */
    public void watchInstall(final Context app) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry package: URIs; without this scheme the filter matches none.
        filter.addDataScheme("package");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Other packages added meanwhile are ignored and the receiver stays registered
                // until this one arrives.
                if (intent.getData() != null && data.packageName.equals(intent.getData().getSchemeSpecificPart())) {
                    // Unregistered before openApp, so the receiver fires once even if opening
                    // fails.
                    app.unregisterReceiver(this);
                    openApp();
                }
            }
        }, filter);
    }
}
