package com.belderix.iydcore.event.bookmark;

import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks for one note (bookMarkId) and its book (id, the book's row id); the reply carries both, or
 * a message when either is missing.
 */
public class GetBookNoteByIdEvent extends LoadingCallback {

    public Long id;
    public Long bookMarkId;
    private Book book;
    private BookMark bookMark;
    private String msg;

    public GetBookNoteByIdEvent(Long id, Long bookMarkId) {
        this.id = id;
        this.bookMarkId = bookMarkId;
    }

    /**
     * Reply constructor: the request fields id and bookMarkId stay null here.
     */
    public GetBookNoteByIdEvent(Book book, BookMark bookMark, String msg) {
        this.book = book;
        this.bookMark = bookMark;
        this.msg = msg;
        // Tag 1 only when both the book and the note were found; otherwise tag 2, with msg saying
        // why.
        tag = book != null && bookMark != null ? 1 : 2;
    }

    public Book getBook() {
        return book;
    }

    public BookMark getBookMark() {
        return bookMark;
    }

    public String getMsg() {
        return msg;
    }
}
