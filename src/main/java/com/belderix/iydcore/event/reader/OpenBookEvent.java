package com.belderix.iydcore.event.reader;

/** Asks for book bookId to be opened in the reader. */
public class OpenBookEvent {

    public String bookId;

    /**
     * bookId is a string id, not the Long row id of the reader's bookmark events.
     */
    public OpenBookEvent(String bookId) {
        this.bookId = bookId;
    }
}
