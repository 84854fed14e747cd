package com.belderix.iydcore.event.web;

/** Opens the chapter list of a book city book. */
public class OpenBookCityChapterEvent {

    public Class<?> activityClass;
    public String bookId;
    public String bookName;
    public android.os.Bundle bundle;

    /**
     * bundle holds extra arguments for the chapter list and may be null, since nothing checks it.
     */
    public OpenBookCityChapterEvent(Class<?> activityClass, String bookId, String bookName, android.os.Bundle bundle) {
        this.activityClass = activityClass;
        this.bookId = bookId;
        this.bookName = bookName;
        this.bundle = bundle;
    }
}
