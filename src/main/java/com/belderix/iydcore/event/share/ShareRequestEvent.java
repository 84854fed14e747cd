package com.belderix.iydcore.event.share;

import android.app.Activity;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks to share book bookId from the screen of class activityClass.
 */
public class ShareRequestEvent extends LoadingCallback {

    public String bookId;
    public Class<? extends Activity> activityClass;

    /**
     * activityClass is bounded to Activity subclasses; only the class is held, not an instance.
     */
    public ShareRequestEvent(String bookId, Class<? extends Activity> activityClass) {
        this.bookId = bookId;
        this.activityClass = activityClass;
    }
}
