package com.belderix.iydcore.event.book;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydtools.app.LoadingCallback;

/**
 * Looks a book up by its row id; the answer carries the book for the class that asked.
 */
public class GetBookByIdEvent extends LoadingCallback {

    public long id;
    public Class<?> requesterClass;
    /**
     * Not set by the constructor; it stays null until the answer fills it.
     */
    public Book book;

    public GetBookByIdEvent(long id, Class<?> requesterClass) {
        this.id = id;
        this.requesterClass = requesterClass;
    }
}
