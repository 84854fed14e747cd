package com.belderix.iydtools.utils;

/**
 * Lets one click through every three seconds.
 */
public class FastClickUtil {

    private static final long INTERVAL = 3000L;
    private static long lastClick;

    public static synchronized boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        // lastClick starts at 0, so the first click always passes. If the clock is set back,
        // clicks stay blocked until it is 3 s past lastClick again.
        if (now - lastClick < INTERVAL) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
