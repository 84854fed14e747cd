package com.belderix.iydcore.event.booknote;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Stores remark as the note bookMarkId's own words; the reply is a success when the note exists.
 */
public class EditBookNoteEvent extends LoadingCallback {

    /**
     * The note's row id in BOOKMARK, not the book's id.
     */
    public Long bookMarkId;
    public String remark;

    public EditBookNoteEvent(Long bookMarkId, String remark) {
        this.bookMarkId = bookMarkId;
        this.remark = remark;
    }
}
