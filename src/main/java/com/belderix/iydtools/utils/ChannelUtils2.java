package com.belderix.iydtools.utils;

import android.content.Context;

import com.belderix.iydtools.R;

public class ChannelUtils2 {

    /**
     * Each of these permission checks is true only for the AnJian channel, so a change to isAnJian
     * affects all of them at once.
     */
    public static boolean isLocalImportAllowed(Context context) {
        return isAnJian(context);
    }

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
        return isAnJian(context) ? context.getResources().getString(
                R.string.str_local_import_wifi)
                : context.getResources().getString(
                R.string.str_local_import_wifi_net);
    }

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
