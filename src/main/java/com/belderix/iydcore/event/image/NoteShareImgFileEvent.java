package com.belderix.iydcore.event.image;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydtools.app.LoadingCallback;

/**
 * The image file saved for a note (imagePath), or a failure when it could not be written.
 */
public class NoteShareImgFileEvent extends LoadingCallback {

    public String imagePath;
    public Book book;
    public BookMark bookMark;

    public NoteShareImgFileEvent(String imagePath, Book book, BookMark bookMark) {
        this.imagePath = imagePath;
        this.book = book;
        this.bookMark = bookMark;
        // The tag follows from imagePath alone: a path gives 1 and null gives 2, whatever book and
        // bookMark hold.
        tag = imagePath != null ? 1 : 2;
    }
}
