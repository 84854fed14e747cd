package com.belderix.iydtools.share.sharemgr;

/**
 * Fills share texts.
 */
public class ShareUtils {

    /** format with its %s filled by value. */
    public static String format(String format, String value) {
        return String.format(format, value);
    }
}
