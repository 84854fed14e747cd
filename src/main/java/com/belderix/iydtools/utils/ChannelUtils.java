package com.belderix.iydtools.utils;

import android.content.Context;

import com.belderix.iydtools.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The build's channel and version, set by the application as it attaches.
 */
public class ChannelUtils {

    /**
     * All start empty, not null, until the application sets them.
     */
    private static String channelId = "";
    private static String channelNum = "";
    private static String channelType = "";
    private static String packageName = "";
    private static String productName = "";
    private static String versionCode = "";
    private static String versionName = "";

    public static String getChannelId() {
        return channelId;
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static String getChannelNum() {
        return channelNum;
    }

    public static void setChannelNum(String num) {
        channelNum = num;
    }

    public static String getChannelType() {
        return channelType;
    }

    public static void setChannelType(String type) {
        channelType = type;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static void setProductName(String name) {
        productName = name;
    }

    public static void setVersionCode(String code) {
        versionCode = code;
    }

    public static void setVersionName(String name) {
        versionName = name;
    }

    /**
     * This is the name given to setVersionName, not the installed package's;
     * getVersionName(Context) reads that one.
     */
    public static String getAppVersion() {
        return versionName;
    }

    /** The channel this build was given; it needs nothing of the context. */
    public static String readChannel(Context context) {
        return channelId;
    }

    /**
     * Same value as readChannel. Both differ from IydLog.getChannel, which the channel checks
     * below use.
     */
    public static String getChannel(Context context) {
        return channelId;
    }

    /**
     * With org.json a null argument leaves its key out of the object instead of writing null.
     */
    public static String buildChannelInfo(String num, String type, String id, String pkg) {
        try {
            JSONObject json = new JSONObject();
            json.put("channelNum", num);
            json.put("channelType", type);
            json.put("channelId", id);
            json.put("packageName", pkg);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The app's id at the app's servers: its package. */
    public static String getAppId(Context context) {
        // The running app's package, which may differ from the packageName set here.
        return context.getPackageName();
    }

    /**
     * 0 when the app's own package can't be found.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Empty when the app's own package can't be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Each of these permission checks is true only for the AnJian channel, so a change to isAnJian
     * affects all of them at once.
     */
    public static boolean isLocalImportAllowed(Context context) {
        return isAnJian(context);
    }

    /**
     * The inverse, so true on every channel except AnJian.
     */
    public static boolean isLocalImportBlocked(Context context) {
        return !isLocalImportAllowed(context);
    }

    public static boolean isSyncAllowed(Context context) {
        return isAnJian(context);
    }

    public static boolean isCacheAllowed(Context context) {
        return isAnJian(context);
    }

    public static boolean isDownloadAllowed(Context context) {
        return isAnJian(context);
    }

    /**
     * 获取本地导入的文字
     */
    public static String getLocalImportLabel(Context context) {
        // The "HaiWai" channel is checked first and gets the plain label. Only after that does the
        // AnJian check pick between the two wifi labels.
        if ("HaiWai".equals(IydLog.getChannel())) {
            return context.getResources().getString(R.string.local_import);
        }
        // Reached only when the channel isn't "HaiWai". AnJian gets str_local_import_wifi and
        // every other channel gets str_local_import_wifi_net.
        return isAnJian(context) ? context.getResources().getString(
                R.string.str_local_import_wifi)
                : context.getResources().getString(
                R.string.str_local_import_wifi_net);
    }

    /**
     * Like the checks above, true only for AnJian.
     */
    public static boolean isBackupAllowed(Context context) {
        return isAnJian(context);
    }

    public static boolean isShareAllowed(Context context) {
        return isAnJian(context);
    }

    public static boolean isPushAllowed(Context context) {
        return isAnJian(context);
    }

    public static boolean shouldShowNetworkWarning(Context context) {
        // AnJian channels never see the warning. Other channels see it unless the channel is
        // "HaiWai". The trailing isChannelNotAnJian call is already true once this branch is
        // passed.
        if (isAnJian(context)) {
            return false;
        }
        // 非AnJian且非HaiWai渠道
        return !"HaiWai".equals(IydLog.getChannel())
                && isChannelNotAnJian(context);
    }

    /**
     * 当前渠道是否不是AnJian
     */
    public static boolean isNotAnJian(Context context) {
        return isChannelNotAnJian(context);
    }

    public static boolean isAutoUpdateAllowed(Context context) {
        return isAnJian(context);
    }

    /**
     * 当前渠道是否是AnJian
     */
    public static boolean isAnJian(Context context) {
        return !isChannelNotAnJian(context);
    }

    /**
     * 当前渠道是否不是AnJian
     */
    public static boolean isChannelNotAnJian(Context context) {
        // Every check in this class reduces to this one comparison with the channel name "AnJian".
        // A null channel here throws a NullPointerException.
        return !IydLog.getChannel().equals("AnJian");
    }
}
