/*
 * Asks, at most once per calendar day, for the deletion of every book whose ExtLongA is 20, the
 * marker DownloadBookByPreUrlAction writes on the rows it adds. The first handler checks the
 * stored CLEAN_PRE_BOOK_TIME, queries the matching rows and posts a DeleteBooksEvent with this
 * class as sender. The second handler watches DeleteBooksEvent results and records the time only
 * for its own successful ones, so after a failed deletion the next event tries again the same day.
 */
package com.belderix.iyd.iydaction.bookCity;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.bookcity.DelAllPreBookEvent;
import com.belderix.iydcore.event.bookshelf.DeleteBooksEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.utils.DateUtils;
import com.belderix.iydtools.utils.IydLog;

import java.util.List;

/**
 * 每天只执行一次
 */

public class DelAllPreBookAction extends BaseAction {

    public DelAllPreBookAction(Context context) {
        super(context);
    }


    public void onEventBackgroundThread(DelAllPreBookEvent event) {
        if (!event.isValid()) {
            return;
        }
        IydLog.i("DAPBA", "DelAllPreBookAction 11111");
        long lastTime = PrefUtils.getLong(SPKey.CLEAN_PRE_BOOK_TIME, 0L);
        Long now = System.currentTimeMillis();
        boolean cleanFlag = false;
        // A stored time of 0 means no sweep has been recorded yet. Otherwise the sweep runs only
        // when now falls on a different date than the last success.
        if (lastTime == 0 || !DateUtils.isSameDate(lastTime, now)) {
            cleanFlag = true;
        }
        IydLog.i("DAPBA", "DelAllPreBookAction cleanFlag=" + cleanFlag);
        if (!cleanFlag) {
            return;
        }

        IydBaseData userData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
        // The matched list is posted even when it is empty.
        List<com.belderix.iydcore.dao.bookshelf.Book> preBooks = userData.queryDataByWhere(BookDao.Properties.ExtLongA.eq(new Long(20L)));
        DeleteBooksEvent delEvent = new DeleteBooksEvent(preBooks, true, DelAllPreBookAction.class);
        mEventBus.post(delEvent);
    }

    public void onEventBackgroundThread(DeleteBooksEvent event) {
        // Results from other senders are ignored, so DelPreBookAction's deletions never update the
        // daily timestamp.
        if (event.senderClass.equals(DelAllPreBookAction.class)) {
            if (event.isSuccess()) {
                IydLog.i("DAPBA", "DelAllPreBookAction finish");
                PrefUtils.putLong(SPKey.CLEAN_PRE_BOOK_TIME, System.currentTimeMillis());
            }
        }
    }


}
