package com.belderix.iydtools.event;

import com.belderix.iydtools.app.LoadingCallback;

/** A chapter of a shelf book was read; the reply says whether it was newly counted. */
public class StaticReadChapterEvent extends LoadingCallback {

    public String bookId;
    public String chapterId;

    /**
     * Request form: tag stays 0.
     */
    public StaticReadChapterEvent(String bookId, String chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }

    /**
     * Reply form: the ids stay null. tag is 1 if the chapter was newly counted, else 2.
     */
    public StaticReadChapterEvent(boolean success) {
        tag = success ? 1 : 2;
    }

    @Override
    public String toString() {
        return "StaticReadChapterEvent{" + bookId + ", " + chapterId + ", tag=" + tag + "}";
    }
}
