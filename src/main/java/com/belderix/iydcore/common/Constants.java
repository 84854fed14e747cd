package com.belderix.iydcore.common;

/**
 * These are compile-time constants. Users copy the value in when they are compiled, so changing it
 * needs them rebuilt.
 */
public class Constants {

    /** The font id of the reader's own face, the one the app copies from its assets. */
    public static final String DEFAULT_FONT_ID = "default";
}
