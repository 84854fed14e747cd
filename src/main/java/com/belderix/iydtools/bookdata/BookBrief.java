/*
 * Plain holder for a book's id, name, author and preview URL.
 */
package com.belderix.iydtools.bookdata;

public class BookBrief {

    public String bookId;

    public String bookName;

    public String bookAuthor;

    public String previewUrl;
}
