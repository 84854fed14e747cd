package com.belderix.iydcore.event.sendbook;

/** Gives bookId to a friend. */
public class SendBookEvent {

    public String bookId;
    public String from;

    public SendBookEvent(String bookId, String from) {
        this.bookId = bookId;
        this.from = from;
    }
}
