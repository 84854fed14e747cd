package com.belderix.iydcore.event.bookcity;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks to delete the pre-read book bookId.
 */
public class DelPreBookEvent extends LoadingCallback {

    /**
     * The store's String book id, not a row id.
     */
    public String bookId;

    public DelPreBookEvent(String bookId) {
        this.bookId = bookId;
    }
}
