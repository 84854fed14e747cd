package com.belderix.iydtools.utils;

import android.app.Activity;

public class ActivityUtils {

    /** The activity is there and neither finishing nor destroyed. */
    public static boolean isValid(Activity activity) {
        // A null activity is invalid. isDestroyed needs API 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
