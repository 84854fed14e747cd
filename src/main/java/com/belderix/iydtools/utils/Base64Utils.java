package com.belderix.iydtools.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class Base64Utils {

    public static String encodeToString(byte[] data, int flags) {
        // Null input gives an empty string, never null.
        return data == null ? "" : Base64.encodeToString(data, flags);
    }

    public static String encode(String text, int flags) {
        // The text is encoded as UTF-8 bytes.
        return text == null ? "" : encodeToString(text.getBytes(StandardCharsets.UTF_8), flags);
    }
}
