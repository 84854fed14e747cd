package com.belderix.iydcore.event.book;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks for the details of book bookId for the purpose from (e.g. "share_book"), on behalf of the
 * screen of class activityClass.
 */
public class GetBookInfoEvent extends LoadingCallback {

    public String bookId;
    /**
     * A free String, such as "share_book"; receivers compare it by value.
     */
    public String from;
    public Class<?> activityClass;

    public GetBookInfoEvent(String bookId, String from, Class<?> activityClass) {
        this.bookId = bookId;
        this.from = from;
        this.activityClass = activityClass;
    }
}
