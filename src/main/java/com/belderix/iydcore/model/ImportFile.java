package com.belderix.iydcore.model;

/** A book file found on the device to put on the shelf. */
public class ImportFile {

    public String name;
    public String path;
}
