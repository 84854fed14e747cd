package com.belderix.iydcore.event.reader;

import com.belderix.iydtools.app.LoadingCallback;

/** Reads chapterId of bookId; preDownloadUrl is the pre-read copy of its first chapter. */
public class ChapterReadEvent extends LoadingCallback {

    public Class<?> activityClass;
    public String bookId;
    public String chapterId;
    public String extra;
    /**
     * preDownloadUrl stays null unless set after construction.
     */
    public String preDownloadUrl;

    /**
     * bookId is a string here, unlike the Long row id in ChapterLoadEvent.
     */
    public ChapterReadEvent(Class<?> activityClass, String bookId, String chapterId, String extra) {
        this.activityClass = activityClass;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.extra = extra;
    }
}
