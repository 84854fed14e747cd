package com.belderix.iydcore.event.booklist;

import com.belderix.iydtools.app.LoadingCallback;

/** Gets the books of book list bookListId. */
public class GetBookListEvent extends LoadingCallback {

    public Class<?> activityClass;
    public int bookListId;
    /**
     * Held as a String, not a boolean, and passed on as given.
     */
    public String isMyBookList;

    public GetBookListEvent(Class<?> activityClass, int bookListId, String isMyBookList) {
        this.activityClass = activityClass;
        this.bookListId = bookListId;
        this.isMyBookList = isMyBookList;
    }
}
