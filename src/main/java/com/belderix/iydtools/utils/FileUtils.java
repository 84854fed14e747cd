package com.belderix.iydtools.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** True when external storage has less than megabytes free. */
    public static boolean isStorageLow(int megabytes) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() < megabytes * 1024L * 1024L;
    }

    public static void makeDirs(String path) {
        new File(path).mkdirs();
    }

    /** Writes data to the file at path, appended or in place of its content; false on failure. */
    public static boolean writeBytes(byte[] data, String path, boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Makes the folders above path that don't exist yet. */
    public static void ensureParentDirs(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
