package com.belderix.iydtools.utils;

import com.belderix.iydtools.R;

public class IconUtils {

    /**
     * Always the same drawable, with no per-channel variant.
     */
    public static int getIconRes() {
        return R.drawable.icon;
    }
}
