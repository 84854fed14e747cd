package com.belderix.iydcore.event.booklist;

/** Creates a book list. */
public class CreateBookListEvent {

    public Class<?> activityClass;
    /**
     * Stored as given; the constructor does not check it.
     */
    public String from;

    public CreateBookListEvent(Class<?> activityClass, String from) {
        this.activityClass = activityClass;
        this.from = from;
    }
}
