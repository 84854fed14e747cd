package com.belderix.iydtools.utils;

import com.belderix.iydtools.PrefUtils;

/**
 * The user's total reading time in seconds, and the last level of it the server confirmed.
 */
public class ReadTimeUtils {

    /** Levels of total reading time reported to the server: 1, 5, 10, 50 and 100 hours. */
    public static final long[] LEVELS = {3600L, 5 * 3600L, 10 * 3600L, 50 * 3600L, 100 * 3600L};

    private static final String READ_TIME = "read_time";
    private static final String READ_TIME_LEVEL = "read_time_level";

    public static synchronized void addReadTime(long seconds) {
        PrefUtils.putLong(READ_TIME, getReadTime() + seconds);
    }

    public static long getReadTime() {
        return PrefUtils.getLong(READ_TIME, 0L);
    }

    public static long getReadTimeLevel() {
        return PrefUtils.getLong(READ_TIME_LEVEL, 0L);
    }

    public static void setReadTimeLevel(long level) {
        PrefUtils.putLong(READ_TIME_LEVEL, level);
    }
}
