/*
 * Recognises book-info page links and opens the matching book screen through an event instead of
 * loading the page. It is active only when IydLog reports a debug build.
 */
package com.belderix.iydcore.utils;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.belderix.iydcore.event.bookinfo.OpenBookInfoEvent;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.IydLog;

public class BookInfoUrlHandler {

    /**
     * Returns true only when the URL contains the bookInfo path and a non-empty book_id query
     * parameter, after scheduling an OpenBookInfoEvent on the main handler 100 ms later. Otherwise
     * it returns false, including in non-debug builds and when parsing throws, such as for a null
     * url.
     */
    public static boolean handleBookInfoUrl(String url, final IydBaseApplication app, Class<? extends Activity> activityClass) {
        if (!IydLog.isDebug()) return false;
        try {
            if (url.contains("/mobile/reader/bs/book/bookInfo?")) {
                String bookId = Uri.parse(url).getQueryParameter("book_id");
                if (!TextUtils.isEmpty(bookId)) {
                    app.getMainHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            app.getEventBus().post(new OpenBookInfoEvent(activityClass, bookId));
                        }
                    }, 100);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

}
