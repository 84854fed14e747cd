/*
 * Extracts every entry of a zip archive under a destination directory, refusing any entry whose
 * resolved path leaves it. unzipTo walks the entries in archive order, writing files through a
 * 10240-byte buffer and creating directories, and reports progress to an optional listener.
 * isInsideDir performs the containment check. Any exception, including a rejected entry, stops
 * extraction and returns false, leaving earlier entries on disk.
 */
package com.belderix.iydbooknote.util;

import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip解压工具类
 */
public class ZipUtils {

    /**
     * 解压缩文件到指定路径
     *
     * @param filename    要解压的zip文件
     * @param unziptofile 解压缩文件到
     */
    public static boolean unzip(String filename, String unziptofile) {
        // Null arguments return false; extraction runs with overwrite false and no listener, so
        // files already present with a matching size are kept.
        if (filename != null && unziptofile != null) {
            return unzipTo(new File(filename), new File(unziptofile), false, null);
        }
        return false;
    }

    public static boolean unzipTo(File srcFile, File destDir, boolean overwrite, ProgressListener listener) {
        if (srcFile == null || destDir == null || !srcFile.exists()) {
            return false;
        }
        destDir.mkdirs();
        try {
            ZipFile zipFile = new ZipFile(srcFile);
            Enumeration entries = zipFile.entries();
            // This is the total entry count, directories included. Because skipped entries make no
            // progress call, the last call can end below it, e.g. 10 entries with 3 skipped finish
            // at (10, 7).
            int size = zipFile.size();
            int i = 0;
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) entries.nextElement();
                if (!zipEntry.isDirectory()) {
                    long entrySize = zipEntry.getSize();
                    File outFile = new File(new StringBuilder(String.valueOf(destDir.getPath())).append(File.separatorChar).append(zipEntry.getName()).toString());
                    // The check runs before anything is written for this entry. For example, an
                    // entry named ../x under /data/out resolves to /data/x and aborts the whole
                    // extraction.
                    if (!isInsideDir(destDir, outFile)) {
                        throw new IOException("Zip entry outside target dir: " + zipEntry.getName());
                    }
                    // 已存在且大小相同的文件跳过，不计入进度
                    if (!overwrite && outFile.exists() && outFile.length() == entrySize) {
                        continue;
                    }
                    FileUtils.ensureParentDirs(outFile.getAbsolutePath());
                    outFile.createNewFile();
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    FileOutputStream fileOutputStream = new FileOutputStream(outFile);
                    byte[] buffer = new byte[10240];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    fileOutputStream.close();
                } else {
                    // Drops the trailing slash of a directory entry, e.g. a/b/ becomes a/b; an
                    // existing directory is skipped like an unchanged file, without a progress
                    // call.
                    String substring = zipEntry.getName().substring(0, zipEntry.getName().length() - 1);
                    File dirFile = new File(new StringBuilder(String.valueOf(destDir.getPath())).append(File.separatorChar).append(substring).toString());
                    if (!isInsideDir(destDir, dirFile)) {
                        throw new IOException("Zip entry outside target dir: " + zipEntry.getName());
                    }
                    if (dirFile.exists()) {
                        continue;
                    } else {
                        dirFile.mkdirs();
                    }
                }
                // i counts only the entries that reach this point, and it advances only when a
                // listener is present.
                if (listener != null) {
                    i++;
                    listener.onProgress(size, i);
                }
            }
            zipFile.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isInsideDir(File destDir, File target) throws IOException {
        // Canonical paths resolve .. segments and symbolic links before the comparison.
        String basePath = new File(destDir.getPath() + File.separatorChar).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (targetPath.equals(basePath)) {
            return true;
        }
        // The separator-terminated prefix stops a sibling such as /data/out2 from matching the
        // base /data/out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.startsWith(prefix);
    }
}
