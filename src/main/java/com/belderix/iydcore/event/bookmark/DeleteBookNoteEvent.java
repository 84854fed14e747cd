package com.belderix.iydcore.event.bookmark;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks to delete the note bookMarkId for the screen of class targetClass; the reply tells the
 * BOOKMARK type of the row deleted.
 */
public class DeleteBookNoteEvent extends LoadingCallback {

    public Class<?> targetClass;
    /**
     * Boxed, so it may be null.
     */
    public Long bookMarkId;
    /**
     * Unset in the request; the reply fills in the BOOKMARK type of the deleted row.
     */
    public int type;

    public DeleteBookNoteEvent(Class<?> targetClass, Long bookMarkId) {
        this.targetClass = targetClass;
        this.bookMarkId = bookMarkId;
    }
}
