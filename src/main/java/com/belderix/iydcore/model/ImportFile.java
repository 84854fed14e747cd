package com.belderix.iydcore.model;

import java.io.Serializable;

/**
 * A book file offered for import: a local file or an entry of a net-disk listing. It travels in
 * intents and bundles, hence Serializable.
 */
public class ImportFile implements Serializable {

    public String id;
    public String name;
    public String path;
    public String unitSize;
    public long size;
    public long lastModifyDate;
    public boolean isFile;
    public boolean isImport;
    public boolean isSelected;
    public int bookTag;
    /**
     * Only progress and downloadStatus describe a download; downloadStatus starts at -1, so a new
     * entry is idle.
     */
    public int progress;
    /** -1 idle, 0 waiting for download, 1 downloading. */
    public int downloadStatus = -1;
}
