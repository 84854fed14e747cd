package com.belderix.iydcore.event.pay;

import com.belderix.iydtools.app.LoadingCallback;

/** Buys the chapters of bookId up to chapterId; eventName names the event that loads the book after. */
public class BatchBuyEvent extends LoadingCallback {

    public Class<?> activityClass;
    public String bookId;
    public String chapterId;
    public String eventName;
    public boolean fromWeb;

    public BatchBuyEvent(Class<?> activityClass, String bookId, String chapterId, String eventName, boolean fromWeb) {
        this.activityClass = activityClass;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.eventName = eventName;
        this.fromWeb = fromWeb;
    }
}
