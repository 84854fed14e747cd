package com.belderix.iydcore.event.download;

import com.belderix.iydtools.app.LoadingCallback;

/** Downloads every chapter of bookId; data holds the page's url and ref. */
public class DownloadAllChaptersEvent extends LoadingCallback {

    public String bookId;
    public String preRef;
    public String postRef;
    /**
     * One String packing both the page's url and its ref.
     */
    public String data;

    public DownloadAllChaptersEvent(String bookId, String preRef, String postRef, String data) {
        this.bookId = bookId;
        this.preRef = preRef;
        this.postRef = postRef;
        this.data = data;
    }
}
