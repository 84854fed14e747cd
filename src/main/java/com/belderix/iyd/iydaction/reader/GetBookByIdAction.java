package com.belderix.iyd.iydaction.reader;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.book.GetBookByIdEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.app.BaseAction;

/**
 * Answers GetBookByIdEvent with the book of that row id, or a failure when there is none.
 */
public class GetBookByIdAction extends BaseAction {

    public GetBookByIdAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(GetBookByIdEvent event) {
        // Answers are posted as the same event type, so non-requests are skipped to keep this from
        // answering its own answer.
        if (!event.isRequest()) {
            return;
        }
        Book book = (Book) ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK)
                .querySingleData(BookDao.Properties.Id.eq(event.id));
        GetBookByIdEvent answer = new GetBookByIdEvent(event.id, event.requesterClass);
        answer.book = book;
        // Tag 1 means found, and 2 means no book of that row id, with book null.
        answer.tag = book == null ? 2 : 1;
        mEventBus.post(answer);
    }
}
