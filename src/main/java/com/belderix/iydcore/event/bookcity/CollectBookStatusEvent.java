package com.belderix.iydcore.event.bookcity;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks whether bookId is on the shelf; the answer calls jsFunc on the page at url. */
public class CollectBookStatusEvent extends LoadingCallback {

    public String url;
    public String bookId;
    public String jsFunc;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setJsFunc(String jsFunc) {
        this.jsFunc = jsFunc;
    }

    public String getUrl() {
        return url;
    }

    public String getBookId() {
        return bookId;
    }

    public String getCallbackName() {
        return jsFunc;
    }
}
