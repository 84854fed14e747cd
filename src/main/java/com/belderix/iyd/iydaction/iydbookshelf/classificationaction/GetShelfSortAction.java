/*
 * Answers a GetShelfSortEvent with every shelf classification and its book count. Each
 * classification's count comes from its own query for books carrying its id. The total is counted
 * over all books, so books in no listed classification still add to it. The reply echoes the
 * request's sort key, extra and action.
 */
package com.belderix.iyd.iydaction.iydbookshelf.classificationaction;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.bookshelf.GetShelfSortEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;

import java.util.List;

public class GetShelfSortAction extends BaseAction {

    public GetShelfSortAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(GetShelfSortEvent event) {

        if (event.tag != 0)
            return;
        IydBaseData iydBookData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);

        // A null list is passed on to the reply unchanged, and the total is still computed.
        List<BookClassification> sortList = (((IydVenusApp) mIydApp).getDataManager().getData(DataType.CLASSIFICATION)).queryData();
        List<Book> bookLocalList;
        if (sortList != null) {
            for (BookClassification bc : sortList) {
                if (bc != null) {
                    // One query per classification; a null result counts as zero books.
                    bookLocalList = iydBookData.queryDataByWhere(BookDao.Properties.ClassificationId.eq(bc.getId()));
                    bc.setBookCount(bookLocalList == null ? 0 : bookLocalList.size());
                }
            }
        }
        long allBookCount = iydBookData.queryAllDataCount();

        GetShelfSortEvent gse = new GetShelfSortEvent(allBookCount, sortList, event.getSortKey(), event.extra, event.action);
        mEventBus.post(gse);
    }
}
