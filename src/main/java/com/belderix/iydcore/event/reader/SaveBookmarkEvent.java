package com.belderix.iydcore.event.reader;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks SaveBookmarkAction to store a reading position (type 0), a bookmark (type 1) or a note
 * (type 2). bookId is the row id of the Book. The action answers with a success (tag 1), or a
 * failure (tag 2) carrying msg when the bookmark already exists.
 */
public class SaveBookmarkEvent extends LoadingCallback {

    public int type;
    public Long bookId;
    public String bookKey;
    public String chapterId;
    public String chapterName;
    public String startPos;
    public String endPos;
    public String label;
    public String selectedText;
    public String comment;
    public Float percent;
    public String extra;
    /**
     * sourceId is a primitive long defaulting to 0, unlike the boxed bookId.
     */
    public long sourceId;
    public String msg;

    /**
     * The request form leaves tag as inherited; type defaults to 0, a reading position.
     */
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
        tag = 2;
    }

    public long getSourceId() {
        return sourceId;
    }

    /**
     * Validity is just isRequest(); the payload fields are not checked.
     */
    public boolean isValid() {
        return isRequest();
    }
}
