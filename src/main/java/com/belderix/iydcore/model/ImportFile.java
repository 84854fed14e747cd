package com.belderix.iydcore.model;

import java.io.Serializable;

/**
 * A file found for import: a book file or a folder on the phone.
 */
public class ImportFile implements Serializable {

    public String name;
    public String path;
    public long size;
    public long lastModifyDate;
    public boolean isFile;
    public boolean isImport;
    public boolean isSelected;
}
