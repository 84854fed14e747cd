package com.belderix.iydcore.event.file;

/** Asks for the book file at path to be imported; from names the asking screen. */
public class ImportRequestEvent {

    public Class<?> from;
    public String path;

    /**
     * from holds a Class, not an instance, so no screen is kept alive.
     */
    public ImportRequestEvent(Class<?> from, String path) {
        this.from = from;
        this.path = path;
    }
}
