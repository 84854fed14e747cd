package com.belderix.iydtools.utils;

import android.os.Environment;

/**
 * The app's folders on external storage; every path ends with "/".
 */
public class PathUtils {

    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/iyd/";
    }

    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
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

    public static String getBookCacheRoot() {
        return getRootPath();
    }

    public static String getImageDir() {
        return getRootPath() + "image/";
    }

    public static String getUnpackDir() {
        return getRootPath() + "unpack/";
    }

    public static String getBasePath() {
        return getRootPath();
    }

    public static String getBaseDir() {
        return getRootPath();
    }

    public static String getAppDirectory() {
        return getRootPath() + "app/";
    }

    public static String getDownloadPath() {
        return getRootPath() + "download/";
    }

    /** Where the reading-aloud plugin's zip is downloaded. */
    public static String getListenBookPluginDownloadPath() {
        return getRootPath() + "plugin/plugin_tts.zip";
    }

    /** Where the reading-aloud plugin is unpacked. */
    public static String getListenBookPluginFileDir() {
        return getRootPath() + "plugin/tts/";
    }

    /** The unpacked plugin's library. */
    public static String getListenBookPluginPath() {
        return getListenBookPluginFileDir() + "libtts.so";
    }
}
