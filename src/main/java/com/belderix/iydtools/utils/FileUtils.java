package com.belderix.iydtools.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileUtils {

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** True when external storage has less than megabytes free. */
    public static boolean isStorageLow(int megabytes) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() < megabytes * 1024L * 1024L;
    }

    /** Makes the folders above path that don't exist yet. */
    public static void ensureParentDirs(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
