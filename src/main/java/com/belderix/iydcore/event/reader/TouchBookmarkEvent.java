package com.belderix.iydcore.event.reader;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks (tag 0) for the note stored at a selection of a book's chapter; the answer (tag 1) is the
 * same event with the note's keyword, comment and row id filled in.
 */
public class TouchBookmarkEvent extends LoadingCallback {

    public Long bookId;
    public String chapterId;
    public String startPos;
    public String endPos;
    public String keyword;
    public String comment;
    public Long bookmarkId;

    /**
     * Only the request fields are set; keyword, comment and bookmarkId stay null until the answer
     * fills them.
     */
    public TouchBookmarkEvent(Long bookId, String chapterId, String startPos, String endPos) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.startPos = startPos;
        this.endPos = endPos;
    }
}
