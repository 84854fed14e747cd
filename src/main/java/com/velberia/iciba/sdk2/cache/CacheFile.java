package com.velberia.iciba.sdk2.cache;

/**
 * Holds only a file name; it stays null until setFileName is called.
 */
public final class CacheFile {
    private String fileName;

    /**
     * 设置文件名
     * @param filename 文件名
     */
    public final void setFileName(final String filename) {
        fileName = filename;
    }

    /**
     * 获取文件名
     * @return 文件名
     */
    public final String getFileName() {
        return fileName;
    }
}
