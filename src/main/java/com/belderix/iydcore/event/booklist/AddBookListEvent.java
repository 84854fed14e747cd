package com.belderix.iydcore.event.booklist;

import com.belderix.iydtools.app.IydBaseActivity;

/** Adds the books to a book list. */
public class AddBookListEvent {

    /**
     * Holds the live activity, not its class, so this event should not outlive that screen.
     */
    public IydBaseActivity activity;
    public String[] bookIds;

    public AddBookListEvent(IydBaseActivity activity, String[] bookIds) {
        this.activity = activity;
        this.bookIds = bookIds;
    }
}
