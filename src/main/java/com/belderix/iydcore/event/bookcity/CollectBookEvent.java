package com.belderix.iydcore.event.bookcity;

import com.belderix.iydtools.app.LoadingCallback;

/** Puts bookId (partner id cmBookId) on the shelf. */
public class CollectBookEvent extends LoadingCallback {

    public String bookId;
    public String cmBookId;
    public String source;
    public String resourceType;
    public int extInt;

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setJidiBookId(String cmBookId) {
        this.cmBookId = cmBookId;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCmBookId() {
        return cmBookId;
    }
}
