package com.belderix.iydcore.event.book;

/** Asks for the detail of book bookId (bookInfo, if known), from a screen of class activityClass. */
public class BookDetailEvent {

    public Class<?> activityClass;
    public String bookId;
    /**
     * Typed Object and possibly null; a receiver must check it and cast it itself.
     */
    public Object bookInfo;
    public String ref;

    public BookDetailEvent(Class<?> activityClass, String bookId, Object bookInfo, String ref) {
        this.activityClass = activityClass;
        this.bookId = bookId;
        this.bookInfo = bookInfo;
        this.ref = ref;
    }
}
