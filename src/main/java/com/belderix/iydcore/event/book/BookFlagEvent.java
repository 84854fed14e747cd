package com.belderix.iydcore.event.book;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Sets or clears a book's flag (the book row id).
 */
public class BookFlagEvent extends LoadingCallback {

    /**
     * The book's row id, not its store bookId.
     */
    public long id;
    /**
     * True sets the flag; false clears it.
     */
    public boolean flag;

    public BookFlagEvent(long id, boolean flag) {
        this.id = id;
        this.flag = flag;
    }
}
