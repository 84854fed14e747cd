/*
 * Moves a list of books into one shelf classification and queues sync records for some of them. On
 * a tag-0 EditBookSortEvent it looks up the target classification and sets its id on each book.
 * Books whose addedFrom is 0, 2 or 4 also get an "updateSort" SyncBookEntry. All books are then
 * written in one transaction, and only if that write succeeds are a reply EditBookSortEvent and a
 * ShowMessageEvent posted.
 */
package com.belderix.iyd.iydaction.iydbookshelf.classificationaction;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.dao.bookshelf.BookClassificationDao;
import com.belderix.iydcore.dao.sync.SyncBookEntry;
import com.belderix.iydcore.event.bookshelf.EditBookSortEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iyddata.DataManager;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.utils.IydLog;

import java.util.List;

public class EditBookSortAction extends BaseAction {

    public EditBookSortAction(Context context) {
        super(context);
    }

    /**
     * Runs as an EventBus background-thread subscriber; only requests with tag 0 are processed,
     * since this class also posts EditBookSortEvent instances.
     */
    public void onEventBackgroundThread(EditBookSortEvent event) {
        if (event.tag != 0)
            return;
        DataManager dataManager = ((IydVenusApp) mIydApp).getDataManager();

        IydBaseData syncBookData = dataManager.getData(DataType.SYNC_BOOK);

        IydBaseData classificationData = dataManager.getData(DataType.CLASSIFICATION);

        long classificationId = event.getClassificationId();
        // The lookup can return null, for example for an unknown id; the books are still moved,
        // but their sync entries then carry no name or extIntA.
        BookClassification classification = (BookClassification) classificationData.querySingleData(BookClassificationDao.Properties.Id.eq(classificationId));

        List<Book> books = event.getBookList();
        // With a null list or an id of -1 nothing is changed and no reply is posted, so anything
        // waiting for the reply gets none.
        if (books != null && classificationId != -1) {
            Book book;

            int size = books.size();
            for (int i = 0; i < size; i++) {
                book = books.get(i);
                book.setClassificationId(classificationId);
                // Books with any other addedFrom value are reassigned but get no sync record.
                if (book.getAddedFrom() == 0 || book.getAddedFrom() == 2 || book.getAddedFrom() == 4) {
                    SyncBookEntry syncBookEntry = new SyncBookEntry();
                    syncBookEntry.setBookId(book.getBookId());
                    syncBookEntry.setBookName(book.getBookName());
                    syncBookEntry.setAction("updateSort");
                    if (classification != null) {
                        syncBookEntry.setName(classification.getName());
                        syncBookEntry.setExtIntA(classification.getExtIntA());
                    }
                    // Sync entries are written one by one before the book update, so if the
                    // transaction below throws they stay queued while the stored books keep their
                    // old classification.
                    syncBookData.insertData(syncBookEntry);
                }
            }
            try {
                // All books go through one updateDataInTx call; a failure is only logged, and the
                // two events below are then skipped.
                dataManager.getData(DataType.BOOK).updateDataInTx(books.toArray(new Book[0]));
                mEventBus.post(new EditBookSortEvent(event.clsName, event.extra));
                mEventBus.post(new ShowMessageEvent(new CloudSyncParams(147)));
            } catch (Exception e) {
                IydLog.logException(e);
            }
        }
    }

}
