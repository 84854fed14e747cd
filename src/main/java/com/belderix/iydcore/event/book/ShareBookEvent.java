package com.belderix.iydcore.event.book;

import android.app.Activity;

import com.belderix.iydcore.dao.bookshelf.Book;

/**
 * Asks to share book from the screen of class activityClass.
 */
public class ShareBookEvent {

    /**
     * Bounded to Activity subclasses, unlike the Class<?> fields of the other events.
     */
    public Class<? extends Activity> activityClass;
    public Book book;

    public ShareBookEvent(Class<? extends Activity> activityClass, Book book) {
        this.activityClass = activityClass;
        this.book = book;
    }
}
