package com.belderix.iydtools.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileUtils {

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** The name without its last ".extension". */
    public static String getNameWithoutExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static void makeDirs(String dir) {
        new File(dir).mkdirs();
    }

    /** True when external storage has less than megabytes free. */
    public static boolean isStorageLow(int megabytes) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() < megabytes * 1024L * 1024L;
    }
}
