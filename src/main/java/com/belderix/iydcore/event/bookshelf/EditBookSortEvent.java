package com.belderix.iydcore.event.bookshelf;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydtools.app.LoadingCallback;

import java.util.List;

/**
 * Asks (tag 0) for books to be moved into one shelf classification; the success answer (tag 1)
 * carries back the asker's clsName and extra.
 */
public class EditBookSortEvent extends LoadingCallback {

    private long classificationId;
    private List<Book> bookList;
    public String clsName;
    public String extra;

    public EditBookSortEvent(long classificationId, List<Book> bookList, String clsName, String extra) {
        this.classificationId = classificationId;
        this.bookList = bookList;
        this.clsName = clsName;
        this.extra = extra;
    }

    /**
     * Reply constructor: classificationId stays 0 and bookList null, so a receiver reads only
     * clsName and extra.
     */
    public EditBookSortEvent(String clsName, String extra) {
        this.clsName = clsName;
        this.extra = extra;
        // Tag 1 marks the reply a success.
        tag = 1;
    }

    public long getClassificationId() {
        return classificationId;
    }

    public List<Book> getBookList() {
        return bookList;
    }
}
