package com.belderix.iydcore.event.shelf;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Puts the book file at path onto the shelf. When senderClass is set, the answer (tag 1) carries
 * the book's row id, id, back to that screen.
 */
public class AddBookEvent extends LoadingCallback {

    public String path;
    public Class<?> senderClass;
    /**
     * Left null by both constructors; the answer fills in the added book's row id.
     */
    public Long id;

    /**
     * Without a sender class no screen is named to receive the id.
     */
    public AddBookEvent(String path) {
        this.path = path;
    }

    public AddBookEvent(String path, Class<?> senderClass) {
        this.path = path;
        this.senderClass = senderClass;
    }
}
