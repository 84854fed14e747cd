package com.belderix.iydcore.event.shelf;

/**
 * Puts the book file at path onto the shelf.
 */
public class AddBookEvent {

    public String path;

    public AddBookEvent(String path) {
        this.path = path;
    }
}
