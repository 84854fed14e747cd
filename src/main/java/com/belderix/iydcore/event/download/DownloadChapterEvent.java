package com.belderix.iydcore.event.download;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks to download a book's chapters that follow chapterId; progress is posted as the event
 * class named by progressEventClass.
 */
public class DownloadChapterEvent extends LoadingCallback {

    public String bookId;
    public String chapterId;
    /**
     * Also a class name as a String, passed on as given.
     */
    public String fromClass;
    /**
     * A class name held as a String, not checked at compile time; renaming the progress event
     * class needs this value changed.
     */
    public String progressEventClass;

    public DownloadChapterEvent(String bookId, String chapterId, String fromClass, String progressEventClass) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.fromClass = fromClass;
        this.progressEventClass = progressEventClass;
    }
}
