package com.belderix.iyd.iydaction;

import android.content.Context;
import android.content.Intent;

import com.belderix.iydcore.event.book.BookDetailEvent;
import com.belderix.iydcore.event.bookinfo.OpenBookInfoEvent;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydcore.webview.CustomWebviewActivity;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.belderix.iydtools.net.NetConfig;

/**
 * Opens the web page an OpenUrlEvent asks for over the screen that asked; a book's details
 * (OpenBookInfoEvent, BookDetailEvent) are its detail page.
 */
public class OpenUrlAction extends BaseAction {

    public OpenUrlAction(Context context) {
        super(context);
    }

    public void onEventMainThread(OpenUrlEvent event) {
        // An event failing isValid opens nothing.
        if (!event.isValid()) {
            return;
        }
        Intent i = new Intent();
        // The bundle's extras go in first, so "url" and "ref" set after them replace any from the
        // bundle.
        if (event.bundle != null) {
            i.putExtras(event.bundle);
        }
        i.putExtra("url", event.url);
        i.putExtra("ref", event.ref);
        i.setClass(mIydApp, CustomWebviewActivity.class);
        mEventBus.post(new OpenActivityEvent(event.targetClass, i));
    }

    public void onEventMainThread(OpenBookInfoEvent event) {
        // bookId is appended directly to BOOK_DETAIL_URL with no separator. This event passes no
        // ref.
        mEventBus.post(new OpenUrlEvent(event.activityClass, NetConfig.BOOK_DETAIL_URL + event.bookId, null));
    }

    public void onEventMainThread(BookDetailEvent event) {
        mEventBus.post(new OpenUrlEvent(event.activityClass, NetConfig.BOOK_DETAIL_URL + event.bookId, event.ref));
    }
}
