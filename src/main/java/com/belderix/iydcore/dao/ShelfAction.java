package com.belderix.iydcore.dao;

/**
 * What an EditShelfSortEvent does to a shelf classification.
 */
public class ShelfAction {

    /**
     * These are plain int codes starting at 1, so 0 matches none of them.
     */
    public static final int ADD = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;

}
