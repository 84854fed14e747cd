package com.belderix.iydcore.event.sendbook;

/**
 * Asks to give book bookId to a friend; type is the page's function that asked.
 */
public class SendBookEvent {

    public String bookId;
    public String type;

    /**
     * type is a free-form string naming the asking function; it is not checked.
     */
    public SendBookEvent(String bookId, String type) {
        this.bookId = bookId;
        this.type = type;
    }
}
