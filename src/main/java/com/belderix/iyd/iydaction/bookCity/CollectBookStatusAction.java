/*
 * Answers a web page's question about whether a book is collected. It builds a JavaScript call and
 * posts it in an ExecuteJsEvent aimed at the event's url. The answer is "true" only when the book
 * row exists and its ExtLongA equals 0, the value CollectBookAction writes. It is "false" when the
 * row is missing or ExtLongA is null or any other value.
 */
package com.belderix.iyd.iydaction.bookCity;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.bookcity.CollectBookStatusEvent;
import com.belderix.iydcore.event.bookcity.ExecuteJsEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;

public class CollectBookStatusAction extends BaseAction {

    public CollectBookStatusAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(CollectBookStatusEvent event) {
        if (!event.isValid()) {
            return;
        }
        try {
            IydBaseData userData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
            com.belderix.iydcore.dao.bookshelf.Book dbBook = (com.belderix.iydcore.dao.bookshelf.Book) userData.querySingleData(BookDao.Properties.BookId.eq(event.getBookId()));
            Long hasCollect = dbBook == null ? null : dbBook.getExtLongA();
            String result = "";
            if (hasCollect != null && hasCollect.equals(new Long(0))) {
                // The boolean is passed as a quoted string; for example, callback name "cb" gives
                // cb("true").
                result = event.getCallbackName() + "(\"" + true + "\")";
            } else {
                result = event.getCallbackName() + "(\"" + false + "\")";
            }
            String url = event.getUrl();
            ExecuteJsEvent fillSyncBooksEvent = new ExecuteJsEvent();
            fillSyncBooksEvent.setJs(result);
            fillSyncBooksEvent.setUrl(url);
            mEventBus.post(fillSyncBooksEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
