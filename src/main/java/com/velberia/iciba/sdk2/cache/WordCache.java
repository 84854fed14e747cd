/*
 * Abstract base for a paged word index kept as files under a base directory, with a parallel set
 * under its capword subdirectory. Subclasses supply loadIndex and loadCapIndex. fetchIndex and
 * fetchCapIndex call these only when the requested page, the index kind or the dirty flag calls
 * for it, and otherwise return 2. The per-page path getters build names from currentIndex, so they
 * name the page of the most recent fetch. parseInfo fills version and pageTotal from
 * pipe-separated info text.
 */
package com.velberia.iciba.sdk2.cache;

import java.io.File;

public abstract class WordCache {
    private String baseDir = null;
    private boolean loaded = false;
    private boolean complete = false;
    private boolean dirty = false;

    /**
     * Starts at 0, so per-page path getters called before any fetch name page 0 files.
     */
    private int currentIndex = 0;// 当前页码
    private boolean capCurrent = false;

    protected int wordCount;// 词汇数目
    /**
     * Stays -1 until parseInfo sees at least four fields.
     */
    protected int pageTotal = -1;// 总页码数目
    public int[] offsets;
    public char[] chars = null;
    protected String version = "";

    protected String[] wordList = null;
    protected int[] indexes = null;
    protected String[] keys;
    protected String[] labels = null;
    protected Integer[] boxedIndexes = null;

    private String capwordDir = null;

    static {
        WordCache.class.getSimpleName();
    }

    public WordCache(final String basedir) {
        baseDir = basedir;
        // Joined by plain concatenation, as are all paths here, so basedir must end with a
        // separator; for example "/data/dict/" gives "/data/dict/capword/".
        capwordDir = baseDir + "capword" + File.separator;
    }

    protected abstract int loadCapIndex(int page);

    protected abstract int loadIndex(int page);

    public final void setLoaded(final boolean isLoaded) {
        loaded = isLoaded;
    }

    public final void setComplete(final boolean complete) {
        this.complete = complete;
    }

    protected final int fetchCapIndex(final int page) {
        // Shares currentIndex with fetchIndex; capCurrent records which kind of index was fetched
        // last, so a cap fetch and a normal fetch of the same page number each load.
        if (currentIndex != page || dirty || !capCurrent) {
            currentIndex = page;
            capCurrent = true;
            return loadCapIndex(page);
        } else {
            return 2;// 请求无须重新查询
        }
    }

    public final int fetchIndex(final int page) {
        // A set dirty flag is not cleared here, so every fetch reloads until setDirty(false). For
        // example, fetchCapIndex(3) then fetchIndex(3) loads, and a second fetchIndex(3) returns
        // 2.
        if (currentIndex != page || dirty || capCurrent) {// 需要重新加载
            currentIndex = page;
            capCurrent = false;
            return loadIndex(page);
        } else {
            return 2;// 请求无须重新查询
        }
    }

    public final void setDirty(final boolean makedirty) {
        dirty = makedirty;
    }

    public final boolean isDirty() {
        return dirty;
    }

    public final boolean isLoaded() {
        return loaded;
    }

    public final boolean isFullyLoaded() {
        return loaded && complete;
    }

    protected final String getBaseDir() {
        return baseDir;
    }

    protected final String getInfoPath() {
        return baseDir + "info.txt";
    }

    protected final String getCountPath() {
        return baseDir + "count.idx";
    }

    protected final void parseInfo(final String info) {
        if (info == null || info.length() <= 0) {
            return;
        }
        // For example, "v1|x|1200|12" gives version "v1" and pageTotal 12. Fewer than four fields
        // leaves both unchanged, and a non-numeric third or fourth field throws
        // NumberFormatException.
        String[] infos = info.split("\\|");
        if (infos.length >= 4) {
            version = infos[0];
            // 词汇数目只做数字校验，不保存
            Integer.valueOf(infos[2]);
            pageTotal = Integer.valueOf(infos[3]);
        }
    }

    protected final String getIndexPath() {
        return baseDir + "index.lix";
    }

    /**
     * 在调用前必须调用fetchIndex函数
     */
    public final String getDixPath() {
        return baseDir + currentIndex + ".dix";
    }

    /**
     * 在调用前必须调用fetchIndex函数
     */
    public final String getIdxPath() {
        return baseDir + currentIndex + ".idx";
    }

    /**
     * Cap paths share currentIndex with the normal paths, so they match a cap page only after
     * fetchCapIndex.
     */
    public final String getCapDixPath() {
        return capwordDir + currentIndex + ".dix";
    }

    /**
     * 在调用前必须调用fetchIndex函数
     */
    public final String getLixPath() {
        return baseDir + currentIndex + ".lix";
    }

    public final String getCapIdxPath() {
        return capwordDir + currentIndex + ".idx";
    }

    public final String getCapLixPath() {
        return capwordDir + currentIndex + ".lix";
    }

    public final String getCapCountPath() {
        return capwordDir + "count.idx";
    }

    public final String getCapIndexPath() {
        return capwordDir + "index.lix";
    }
}
