package com.belderix.iydcore.event.book;

import com.belderix.iydtools.app.LoadingCallback;
import com.belderix.iydtools.bookdata.BookInfo;

/**
 * Asks for a book's chapter list to be written to its cache file.
 */
public class SaveChapterEvent extends LoadingCallback {

    public BookInfo bookInfo;

    public SaveChapterEvent(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    /**
     * Only an event that is still a request counts as valid, as LoadingCallback's isRequest
     * reports it.
     */
    public boolean isValid() {
        return isRequest();
    }
}
