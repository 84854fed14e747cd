package com.belderix.iydcore.event.reader;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks for the text of a chapter the reader reached but does not have.
 */
public class ChapterLoadEvent extends LoadingCallback {

    public Long bookId;
    public String chapterId;
    public Class<?> targetClass;

    /**
     * bookId is a boxed Long row id, chapterId a string; neither is checked.
     */
    public ChapterLoadEvent(Long bookId, String chapterId, Class<?> targetClass) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.targetClass = targetClass;
    }
}
