package com.belderix.iydtools.net;

/**
 * Addresses on the app's servers.
 */
public class UrlConfig {

    /** The share page of a book; the book id follows. */
    public static String bookShareUrl = "http://www.bookstore.example/ibookstore/share-Book-Info?bookid=";
}
