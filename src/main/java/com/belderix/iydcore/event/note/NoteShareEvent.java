package com.belderix.iydcore.event.note;

import android.graphics.Bitmap;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;

/**
 * Hands over the image drawn for a note, to be saved as a file; without a bitmap nothing could be
 * drawn.
 */
public class NoteShareEvent {

    public Book book;
    public BookMark bookMark;
    public Bitmap bitmap;

    /**
     * This form leaves bitmap null, the case where nothing could be drawn.
     */
    public NoteShareEvent(Book book, BookMark bookMark) {
        this.book = book;
        this.bookMark = bookMark;
    }

    public NoteShareEvent(Book book, BookMark bookMark, Bitmap bitmap) {
        // Chains so book and bookMark are set in one place.
        this(book, bookMark);
        this.bitmap = bitmap;
    }
}
