package com.belderix.iydtools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * All checks go through connected, so a network that is active but not yet connected counts as
 * none.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return connected(context) != null;
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = connected(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = connected(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The active network when it is connected, else null. */
    private static NetworkInfo connected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network instead of failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }
}
