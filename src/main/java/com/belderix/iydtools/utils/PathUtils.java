package com.belderix.iydtools.utils;

import android.os.Environment;

/**
 * The app's folders on external storage; every path ends with "/".
 */
public class PathUtils {

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/iyd/";
    }

    public static String getRootDir() {
        return getRootPath();
    }

    public static String getFontPath() {
        return getRootPath() + "fonts/";
    }

    public static String getThemeDir() {
        return getRootPath() + "theme/";
    }

    public static String getAdCacheDir() {
        return getRootPath() + "adcache/";
    }

    public static String getBookDir() {
        return getRootPath() + "books/";
    }

    /** Where books sent over Wi-Fi from a computer are kept. */
    public static String getWifiBookDir() {
        return getRootPath() + "wifibook/";
    }

    public static String getFileCacheDir() {
        return getRootPath() + "cache/";
    }
}
