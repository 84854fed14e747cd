package com.belderix.iydtools.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The build's channel and version, set by the application as it attaches.
 */
public class ChannelUtils {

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

    public static String getAppVersion() {
        return versionName;
    }

    /** The channel this build was given; it needs nothing of the context. */
    public static String readChannel(Context context) {
        return channelId;
    }

    public static String getChannel(Context context) {
        return channelId;
    }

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
        return context.getPackageName();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
