package com.belderix.iydcore.event.bookinfo;

/** Opens the book detail of bookId. */
public class OpenBookInfoEvent {

    public Class<?> activityClass;
    public String bookId;

    /**
     * Names the asking screen by its class, not by instance.
     */
    public OpenBookInfoEvent(Class<?> activityClass, String bookId) {
        this.activityClass = activityClass;
        this.bookId = bookId;
    }
}
