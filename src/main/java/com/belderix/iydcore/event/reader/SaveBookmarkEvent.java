package com.belderix.iydcore.event.reader;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Saves a place in a book: type 0 the reading position, 1 a bookmark, 2 a note. Posted as a
 * request; the answers (tag 1) carry the book and type, or a message.
 */
public class SaveBookmarkEvent extends LoadingCallback {

    public Long bookId;
    public String bookKey;
    public String chapterId;
    public String chapterName;
    public int type;
    public String startPos;
    public String endPos;
    public String label;
    public String selectedText;
    public String comment;
    public Float percent;
    public String extra;
    public String msg;
    private long sourceId;

    public SaveBookmarkEvent() {
    }

    public SaveBookmarkEvent(Long bookId, int type) {
        this.bookId = bookId;
        this.type = type;
        tag = 1;
    }

    public SaveBookmarkEvent(Long bookId, String msg) {
        this.bookId = bookId;
        this.msg = msg;
        tag = 1;
    }

    public boolean isValid() {
        return isRequest();
    }

    public long getSourceId() {
        return sourceId;
    }
}
