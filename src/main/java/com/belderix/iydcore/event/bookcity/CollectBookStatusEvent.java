package com.belderix.iydcore.event.bookcity;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks whether a book is on the shelf; the answer goes to the page at url through its JavaScript
 * function jsFunc (the callback).
 */
public class CollectBookStatusEvent extends LoadingCallback {

    /**
     * All three fields stay null until their setters run; no constructor sets them.
     */
    private String url;
    private String bookId;
    private String jsFunc;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Returns jsFunc under another name; the answer calls this function in the page at url.
     */
    public String getCallbackName() {
        return jsFunc;
    }

    public void setJsFunc(String jsFunc) {
        this.jsFunc = jsFunc;
    }
}
