package com.belderix.iydcore.event.web;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks whether the chapters of bookId are stored; the answer goes to the page at url. */
public class ChapterExistsEvent extends LoadingCallback {

    public Class<?> activityClass;
    public String url;
    public String bookId;
    public String handlerId;
    public String chapterId;

    /**
     * Every value is stored as given and none is checked; url names the page that gets the answer.
     */
    public ChapterExistsEvent(Class<?> activityClass, String url, String bookId, String handlerId, String chapterId) {
        this.activityClass = activityClass;
        this.url = url;
        this.bookId = bookId;
        this.handlerId = handlerId;
        this.chapterId = chapterId;
    }
}
