package com.belderix.iydtools.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * The part after the last separator; "dir/" gives "dir".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** True when external storage has less than megabytes free. */
    public static boolean isStorageLow(int megabytes) {
        // Measures only the primary external storage.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // 1024L keeps the product in long, because 4096 MB would overflow an int.
        return stat.getAvailableBytes() < megabytes * 1024L * 1024L;
    }

    public static boolean mkdirs(String dir) {
        File file = new File(dir);
        // An existing directory counts as success. A plain file already at dir gives false.
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean makeDirs(String dir) {
        return mkdirs(dir);
    }

    /** Writes data to path (appending when append), making its folder; false when it failed. */
    public static boolean writeBytes(byte[] data, String path, boolean append) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // The mkdirs result is ignored; a failure shows up as the IOException below.
            file.getParentFile().mkdirs();
        }
        // When append is false, an existing file is truncated.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean writeString(String content, String path) {
        // Null content throws NullPointerException.
        return writeBytes(content.getBytes(StandardCharsets.UTF_8), path, false);
    }

    /** The file's text, or null when it can't be read. */
    public static String readString(String path) {
        try {
            // Reads the whole file into memory. java.nio.file needs API 26 on Android.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getNameWithoutExtension(String name) {
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps dotfiles whole: ".nomedia" stays ".nomedia", and "a.b.txt" gives "a.b".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /** Makes the folders above path that don't exist yet. */
    public static void ensureParentDirs(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }
}
