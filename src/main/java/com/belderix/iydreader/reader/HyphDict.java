package com.belderix.iydreader.reader;

/**
 * A single value for now.
 */
public enum HyphDict {
    ENGLISH
}
