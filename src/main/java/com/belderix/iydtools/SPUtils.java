package com.belderix.iydtools;

/**
 * The splash's name for the same preference store as PrefUtils.
 */
public class SPUtils {

    /**
     * It only forwards to PrefUtils, so both classes read and write the same keys.
     */
    public static <T> T get(String key, T def) {
        return PrefUtils.get(key, def);
    }

    public static void put(String key, Object value) {
        PrefUtils.put(key, value);
    }
}
