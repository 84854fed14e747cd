package com.belderix.iydcore.event.online;

import com.belderix.iydtools.app.LoadingCallback;
import com.belderix.iydtools.bookdata.BookBrief;

import java.util.List;

/** Asks for the recommended books of the server's config (tag 0); answered with bookList (tag 1) or failed (2). */
public class ConfigLoadedEvent extends LoadingCallback {

    /**
     * bookList stays null until an answer sets it.
     */
    public List<BookBrief> bookList;
}
