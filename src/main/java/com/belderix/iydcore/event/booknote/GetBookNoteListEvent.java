package com.belderix.iydcore.event.booknote;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydtools.app.LoadingCallback;

import java.util.List;
import java.util.Map;

/**
 * Asks for every book that has notes, with its notes, newest first; the reply carries them in
 * bookNoteMap for the screen of class targetClass.
 */
public class GetBookNoteListEvent extends LoadingCallback {

    public Class<?> targetClass;
    /**
     * Book is a map key, so lookups depend on Book's equals and hashCode.
     */
    public Map<Book, List<BookMark>> bookNoteMap;

    /**
     * Request constructor: bookNoteMap stays null and tag keeps LoadingCallback's default.
     */
    public GetBookNoteListEvent(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public GetBookNoteListEvent(Class<?> targetClass, Map<Book, List<BookMark>> bookNoteMap) {
        this.targetClass = targetClass;
        this.bookNoteMap = bookNoteMap;
        // Marks this as the reply carrying the filled map.
        tag = 1;
    }
}
