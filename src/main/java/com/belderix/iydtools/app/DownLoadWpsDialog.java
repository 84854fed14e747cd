package com.belderix.iydtools.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belderix.iydtools.R;
import com.belderix.iydtools.net.FileDownloadCallback;
import com.belderix.iydtools.utils.ApkUtils;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;

import okhttp3.Response;

/**
 * Offers the WPS plugin that opens office files. OK downloads it, as "<md5 of its url>.apk" under
 * the root folder (".iydCache" added while it downloads), and hands it to the installer.
 */
public class DownLoadWpsDialog {

    /** The download address; the md5 of it names the plugin file. */
    public static final String WPS_URL = "https://hoplink.ksosoft.com/tt32w3";

    private final AlertDialog dialog;

    public DownLoadWpsDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.str_wps_plugin_download)
                .setNegativeButton(R.string.str_common_cancel, null)
                .setPositiveButton(R.string.str_common_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        final String apkPath = PathUtils.getRootDir() + Md5Utils.md5OfString(WPS_URL) + ".apk";
                        IydBaseApplication app = (IydBaseApplication) activity.getApplication();
                        app.getDownloadManager().download(WPS_URL, activity.getClass(), "DownLoadWpsPlugin_id",
                                new FileDownloadCallback(apkPath + ".iydCache") {
                                    @Override
                                    public void onSuccess(int requestCode, Response response, File file) {
                                        File apk = new File(apkPath);
                                        if (file.renameTo(apk)) {
                                            activity.startActivity(ApkUtils.getInstallIntent(apk, activity));
                                        }
                                    }

                                    @Override
                                    public void onFailure(int requestCode, String error, Throwable throwable) {
                                        new File(apkPath + ".iydCache").delete();
                                    }
                                });
                    }
                }).create();
    }

    public void show() {
        dialog.show();
    }
}
