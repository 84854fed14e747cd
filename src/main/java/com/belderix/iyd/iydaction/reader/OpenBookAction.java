package com.belderix.iyd.iydaction.reader;

import android.content.Context;
import android.content.Intent;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.reader.OpenBookEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.app.BaseAction;

import ui.IydReaderActivity;

/**
 * Opens the shelf's book of the given book id in the reader (a book loaded from the recommended
 * books, or named by a book file opened from another app); the reader tells when there is none.
 */
public class OpenBookAction extends BaseAction {

    public OpenBookAction(Context context) {
        super(context);
    }

    public void onEventMainThread(OpenBookEvent event) {
        // The lookup is by the book's book id, not its row id.
        Book book = (Book) ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK)
                .querySingleData(BookDao.Properties.BookId.eq(event.bookId));
        // -1 when the shelf has no such book; the reader then reports it.
        Intent intent = new Intent(mIydApp, IydReaderActivity.class).putExtra("id", book == null ? -1L : book.getId());
        // NEW_TASK is required because the start comes from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIydApp.startActivity(intent);
    }
}
