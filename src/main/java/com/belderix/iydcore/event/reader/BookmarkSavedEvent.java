package com.belderix.iydcore.event.reader;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * The answer to a SaveNoteEvent: the row id of the note just stored.
 */
public class BookmarkSavedEvent extends LoadingCallback {

    public String requestTag;
    public Long bookId;
    public Long bookmarkId;

    public BookmarkSavedEvent(String requestTag, Long bookId, Long bookmarkId) {
        this.requestTag = requestTag;
        this.bookId = bookId;
        this.bookmarkId = bookmarkId;
        // Always built as a success; bookId and bookmarkId are boxed and may be null.
        tag = 1;
    }
}
