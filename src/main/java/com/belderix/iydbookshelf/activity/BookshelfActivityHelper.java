package com.belderix.iydbookshelf.activity;

/**
 * Shelf values kept on books.
 */
public class BookshelfActivityHelper {

    /** Book.extLongA of a book kept as an .iyd package (0 is a collected book, 19 and 20 pre-read). */
    public static final long iydPackageFlag = 1L;
}
