package com.belderix.iyddata.data;

/**
 * The kinds of data DataManager hands out, one per table.
 */
public enum DataType {
    /**
     * Each value needs its own case in DataManager.getData.
     */
    BOOK,
    BOOKMARK,
    SYNC_BOOKMARK,
    SYNC_BOOK,
    SYNC_SORT,
    CLASSIFICATION,
    AD,
    AMUSEMENT
}
