package com.belderix.iydreader.reader.util;

public class HighlightColorUtils {

    /** 0xFFFB9114 gives "#FB9114". */
    public static String toColorString(int color) {
        // The mask drops the alpha, so the string is always six hex digits.
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
