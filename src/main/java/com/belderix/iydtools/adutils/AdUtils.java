/*
 * Shared helpers for the ad code: app identity lookups, tracking-URL upload, caching ad images by
 * name prefix, network type, and reading and writing a private preferences file named "ad_data".
 * Ad images are downloaded into the image directory. They are later read back or deleted by
 * matching file names that start with the ad's name. Most helpers return an empty string or null
 * on failure instead of throwing.
 */
package com.belderix.iydtools.adutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.app.RawHttpClient;
import com.belderix.iydtools.net.FileDownloadCallback;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.ImageUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.ScreenUtils;

import java.io.File;

import okhttp3.Response;

public class AdUtils {

    public static String empty = "";

    /** The splash ad source the user last clicked. */
    public static String clickedAdSource = "";

    /**
     * Returns "" instead of throwing if the context cannot supply its package name. The request
     * builders then send an empty package value.
     */
    public static String getPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses the installed application's label and returns "" when the lookup fails, so callers
     * never get null.
     */
    public static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(getPackageName(context), 0);
            appName = pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appName == null) {
            appName = "";
        }
        return appName;
    }

    /**
     * Sends a request to the tracking URL. The result is only logged. Any type other than "click"
     * is logged as a show report.
     */
    public static void uploadAdEvent(IydBaseApplication context, String clickUrl,
            final String type) {
        context.getRawHttpClient().request("ADVERTISEMENT", clickUrl, new RawHttpClient.Callback() {

            @Override
            public void onSuccess(byte[] datas) {
                if (type.equals("click")) {
                    IydLog.i("ADDEBUG", "成功上报[点击]监测链接");
                }
                else {
                    IydLog.i("ADDEBUG", "成功上报[展示]监测链接");
                }

            }

            @Override
            public void onFailure(int errState) {
                if (type.equals("click")) {
                    IydLog.i("ADDEBUG", "失败上报[点击]监测链接" + errState);
                }
                else {
                    IydLog.i("ADDEBUG", "失败上报[展示]监测链接" + errState);
                }
            }
        });
    }

    public static void downloadAdImage(IydBaseApplication context, String imgUrl,
            String imgName, final String adName) {
        // imgName is the file's whole path; ad images are later found by a name prefix in the image
        // directory.
        context.getHttpClient().download(imgUrl, AdUtils.class, "ADVERTISEMENT", new FileDownloadCallback(imgName) {
            @Override
            public void onSuccess(int requestCode, Response response, File file) {
                IydLog.i("SHENMI", "保存图片成功");
                // A successful download sets the AD_KAIPINGSHOW flag in the app's main
                // preferences, not in "ad_data".
                PrefUtils.putBoolean(SPKey.AD_KAIPINGSHOW, true);
            }

            @Override
            public void onFailure(int requestCode, String error, Throwable arg2) {
                IydLog.i("SHENMI", "保存图片失败：" + error);
                // On failure, deletes every file in the image directory whose name starts with
                // adName, so no partial image is picked up later.
                AdUtils.clearCache(PathUtils.getImageDir(), adName);
            }
        });
    }

    /**
     * Deletes each file directly under pathUrl whose name starts with adName. Matching is by
     * prefix, so adName "ad" also removes "ad_2". The delete results are not checked. A missing or
     * empty directory does nothing.
     */
    public static void clearCache(String pathUrl, final String adName) {
        IydLog.i("ADAD", "DEL CACHE");

        File file = new File(pathUrl);
        if (file.exists()) {
            File[] list = file.listFiles();
            if (null != list && list.length > 0) {
                for (int i = 0, count = list.length; i < count; i++) {
                    IydLog.i("ADAD", "CACHE LENGTH:" + list.length);
                    String name = FileUtils.getFileName(list[i].getAbsolutePath());
                    IydLog.i("ADAD", "--->:" + name);
                    if (name.startsWith(adName)) {
                        IydLog.i("ADAD", "删除" + name);
                        list[i].delete();
                    }
                }
            }
        }
    }

    /**
     * Returns the first file under pathUrl whose name starts with adName and decodes to a non-null
     * bitmap, sampled to the screen size. It returns null if none does. listFiles gives no fixed
     * order, so with several matches any one of them may be chosen.
     */
    public static Bitmap loadCachedBitmap(final Context context, String pathUrl,
            final String adName) {
        File file = new File(pathUrl);
        if (file.exists()) {
            File[] list = file.listFiles();
            if (null != list && list.length > 0) {
                // The screen size is read once, outside the loop, and used as the target for every
                // decode.
                final int screenWidth = ScreenUtils.getScreenWidth(context);
                final int screenHeight = ScreenUtils.getScreenHeight(context);
                for (int i = 0, count = list.length; i < count; i++) {
                    String adCacheName = FileUtils.getFileName(list[i].getAbsolutePath());
                    IydLog.i("ADVIEW", "--->:" + adCacheName + "   " + i + "   length" + list.length);
                    if (adCacheName.startsWith(adName)) {
                        IydLog.i("ADVIEW", "--1-->AdName:" + adName);
                        Bitmap bt = ImageUtils.decodeSampledBitmap(list[i].getAbsolutePath(), screenWidth,
                                screenHeight);
                        if (bt != null) {
                            IydLog.i("ADVIEW", "--2-->AdName:" + adName);
                            return bt;
                        }
                    }
                }
            }
        }
        return null;
    }

    public static String getNetworkType(Context context) {
        // 获取网络网络信息
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = manager.getActiveNetworkInfo();
            // Mobile returns the numeric subtype as a string, for example "13". Wi-Fi returns
            // "wifi". Any other type, and any exception such as the one raised when there is no
            // active network, falls through to "".
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return String.valueOf(info.getSubtype());
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";

            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * All helpers below share the "ad_data" file. commit writes to it synchronously before
     * returning.
     */
    public static void saveString(Context ctx, String key, String value) {
        SharedPreferences preferences = ctx.getSharedPreferences("ad_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void removeString(Context ctx, String key) {
        SharedPreferences preferences = ctx.getSharedPreferences("ad_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * ShenmiAdRequest reads the keys "shenmi_response" and "shenmi_response_time" here, so they
     * must be written through saveString and saveLong under the same names.
     */
    public static String getString(Context ctx, String key, String def) {
        SharedPreferences preferences = ctx.getSharedPreferences("ad_data",
                Context.MODE_PRIVATE);
        return preferences.getString(key, def);
    }

    public static void saveLong(Context ctx, String key, Long value) {
        SharedPreferences preferences = ctx.getSharedPreferences("ad_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }


    public static long getLong(Context ctx, String key, long def) {
        SharedPreferences preferences = ctx.getSharedPreferences("ad_data",
                Context.MODE_PRIVATE);
        return preferences.getLong(key, def);
    }

    public static void saveBoolean(Context ctx, String key, boolean value) {
        SharedPreferences preferences = ctx.getSharedPreferences("ad_data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        SharedPreferences preferences = ctx.getSharedPreferences("ad_data",
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, def);
    }

}
