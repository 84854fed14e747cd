/*
 * Path helpers for local storage: the storage directory from PathUtils and the file URL scheme
 * prefix.
 */
package com.belderix.iydcore.utils;

import com.belderix.iydtools.utils.PathUtils;

public class LocalPathUtils {

    /**
     * Public mutable static shared by every caller. Changing it affects them all.
     */
    public static int defaultLimit = 50;

    public static String getStoragePath() {
        return PathUtils.getStorageDir();
    }

    /**
     * 获得文件路径头
     *
     * @return
     */
    public static String getFileUrlPrefix() {
        return "file://";
    }

}
