/*
 * Deletes one book on request, but only when its shelf row exists with ExtLongA equal to 19 or 20.
 * Collected books, which have 0, and rows with a null ExtLongA are left alone. The deletion itself
 * is delegated by posting a DeleteBooksEvent that carries a one-element list and this class as
 * sender.
 */
package com.belderix.iyd.iydaction.bookCity;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.bookcity.DelPreBookEvent;
import com.belderix.iydcore.event.bookshelf.DeleteBooksEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.utils.IydLog;

import java.util.ArrayList;
import java.util.List;

public class DelPreBookAction extends BaseAction {

    public DelPreBookAction(Context context) {
        super(context);
    }


    public void onEventBackgroundThread(DelPreBookEvent event) {
        if (!event.isValid()) {
            return;
        }

        IydLog.e("DelPre","DelPreBookAction 111111111 event="+event.bookId);

        // An empty id returns before any query, so nothing is deleted.
        if(TextUtils.isEmpty(event.bookId)){
            return;
        }
        IydBaseData baseData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
        com.belderix.iydcore.dao.bookshelf.Book book = (com.belderix.iydcore.dao.bookshelf.Book) baseData.querySingleData(BookDao.Properties.BookId.eq(event.bookId));

        // The null check must come before equals, because getExtLongA can return null for rows
        // that never had the field set.
        if(book != null && book.getExtLongA()!=null && (book.getExtLongA().equals(new Long(19L) ) ||book.getExtLongA().equals(new Long(20L) ))){
            List<com.belderix.iydcore.dao.bookshelf.Book> preBooks =new ArrayList<com.belderix.iydcore.dao.bookshelf.Book>();
            preBooks.add(book);
            DeleteBooksEvent delEvent = new DeleteBooksEvent(preBooks, true, DelPreBookAction.class);
            mEventBus.post(delEvent);
        }

    }


}
