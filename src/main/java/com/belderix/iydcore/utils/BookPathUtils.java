/*
 * Builds file-system paths for book files and per-file cache directories from PathUtils roots.
 * Empty book IDs are replaced with the literal "bookId", and cache directories are keyed by the
 * MD5 of a file's absolute path.
 */
package com.belderix.iydcore.utils;

import android.text.TextUtils;

import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.Md5Utils;

import java.io.File;

public class BookPathUtils {

    /**
     * Result is the book directory, then bookID, then the suffix. For example, bookID "123",
     * savePath "a.iyde" and allBook true give bookDir + "123/123allBook_dst.iyde".
     */
    public static String buildBookFilePath(String bookID, String savePath, boolean allBook) {

        String bookName = "";


        if (TextUtils.isEmpty(bookID)) {
            bookID = "bookId";
        }

        if (allBook) {
            bookName = "allBook";
        }

        String bookSuffix = bookName + "_dst.iydt";

        // The extension checks run in the order .iydt, .iyde, .iydc, so a path containing more
        // than one of them takes the first. A null path or one with none of them keeps the .iydt
        // default.
        if (savePath != null && savePath.contains(".iydt")) {
            bookSuffix = bookName + "_dst.iydt";
        } else if (savePath != null && savePath.contains(".iyde")) {
            bookSuffix = bookName + "_dst.iyde";
        } else if (savePath != null && savePath.contains(".iydc")) {
            bookSuffix = bookName + "_dst.iydc";
        }

        return new StringBuffer()
                .append(getBookDirectory(bookID))
                .append(bookID)
                .append(bookSuffix)
                .toString();
    }

    public static String buildBookFilePath(String bookID, String saveFilePath) {
        return buildBookFilePath(bookID, saveFilePath, false);
    }

    /**
     * Always ends with a separator, so callers can append a file name directly.
     */
    public static String getBookDirectory(String bookID) {
        if (TextUtils.isEmpty(bookID)) {
            bookID = "bookId";
        }

        return new StringBuffer()
                .append(PathUtils.getBookDir())
                .append(bookID)
                .append(File.separator)
                .toString();
    }

    /**
     * Each distinct absolute path maps to its own cache subdirectory through its MD5. A null file
     * gives "".
     */
    public static String getFileDirectory(File file) {
        if (file == null) {
            return "";
        }

        return new StringBuffer()
                .append(PathUtils.getFileCacheDir())
                .append(Md5Utils.md5OfString(file.getAbsolutePath()))
                .append(File.separatorChar)
                .toString();
    }

    /**
     * Gives three kinds of result: "" for an empty path, null when the file does not exist, and
     * the cache directory when it does. Callers must handle both "" and null.
     */
    public static String getDirectoryForPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        File temp = new File(filePath);
        if (temp.exists()) {
            return getFileDirectory(temp);
        }

        return null;
    }

    public static String getRootDirectory() {
        return PathUtils.getRootDir();
    }
}
