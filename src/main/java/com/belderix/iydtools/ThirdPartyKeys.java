package com.belderix.iydtools;

/**
 * The app's id at Xiaomi's open platform (push and OAuth share it).
 */
public class ThirdPartyKeys {

    /**
     * Returned as a boxed Long; this code never returns null.
     */
    public static Long getPushAppId() {
        return 0L;
    }
}
