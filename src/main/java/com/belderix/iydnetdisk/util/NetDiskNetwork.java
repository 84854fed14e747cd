package com.belderix.iydnetdisk.util;

import android.content.Context;

import com.belderix.iydtools.net.NetworkUtils;

import java.util.Locale;

/** Network state and the file helpers of the net-disk listings. */
public class NetDiskNetwork {

    /** The book and archive types the net-disk screen shows (it has an icon for each). */
    private static final String[] SUPPORTED = {".txt", ".pdf", ".mobi", ".epub", ".umd", ".rar", ".zip", ".7z", ".gzip"};

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isSupportedFile(String path) {
        // Locale.ROOT keeps lower-casing independent of the device language. Trimmed and
        // lower-cased, so "Book.TXT " counts.
        String name = path.toLowerCase(Locale.ROOT).trim();
        for (String suffix : SUPPORTED) {
            if (name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /** The last part of a drive path: "/apps/a/b.txt" gives "b.txt". */
    public static String getFileName(String path) {
        // With no '/' the whole path is returned; a path ending in '/' gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A size for people: 512 gives "512B", 2048 "2.0K", 3145728 "3.0M". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            // Example: 1536 gives "1.5K"; one decimal place, with a '.' in every locale.
            return String.format(Locale.ROOT, "%.1fK", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.ROOT, "%.1fM", size / (1024f * 1024));
        }
        return String.format(Locale.ROOT, "%.1fG", size / (1024f * 1024 * 1024));
    }
}
