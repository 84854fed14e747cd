package com.belderix.iydcore.event.pay;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Buying from chapterId of bookId on: className (or activityClass) is the screen that asked,
 * eventName the event to post when the chapters are bought; fromWeb tells a book-city page's request.
 */
public class BatchBuyEvent extends LoadingCallback {

    public Class<?> activityClass;
    public String className;
    public String bookId;
    public String chapterId;
    public String eventName;
    public boolean fromWeb;

    public BatchBuyEvent(Class<?> activityClass, String bookId, String chapterId, String eventName, boolean fromWeb) {
        // className comes from getName(), the full class name with its package; a null
        // activityClass throws NullPointerException here.
        this(activityClass.getName(), bookId, chapterId, eventName, fromWeb);
        // Set after the chained call, since this(...) must come first.
        this.activityClass = activityClass;
    }

    /**
     * This form leaves activityClass null, so only className names the screen.
     */
    public BatchBuyEvent(String className, String bookId, String chapterId, String eventName, boolean fromWeb) {
        this.className = className;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.eventName = eventName;
        this.fromWeb = fromWeb;
    }
}
