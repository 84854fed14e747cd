package com.belderix.iydcore.event.bookshelf;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydtools.app.LoadingCallback;

import java.util.List;

/**
 * Asks to take books off the shelf, deleting their files when deleteFile; the reply (tag 1) goes
 * back with the same senderClass.
 */
public class DeleteBooksEvent extends LoadingCallback {

    public List<Book> books;
    /**
     * When false, only the shelf entries go; the files stay.
     */
    public boolean deleteFile;
    /**
     * Carried back unchanged in the reply, so the asking screen can pick out its own answer.
     */
    public Class<?> senderClass;

    public DeleteBooksEvent(List<Book> books, boolean deleteFile, Class<?> senderClass) {
        this.books = books;
        this.deleteFile = deleteFile;
        this.senderClass = senderClass;
    }
}
