/*
 * Reuses SaveBookmarkAction's helpers for note saves only. Its SaveBookmarkEvent handler is
 * overridden to do nothing. A SaveNoteEvent of type 2 becomes a BookMark row plus a sync mark
 * unless an identical note exists; a SaveBookmarkEvent and a BookmarkSavedEvent are then posted.
 */
package com.belderix.iyd.iydaction.reader;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.reader.BookmarkSavedEvent;
import com.belderix.iydcore.event.reader.SaveNoteEvent;
import com.belderix.iydcore.event.reader.SaveBookmarkEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;

public class SaveAndShareAction extends SaveBookmarkAction {

    public SaveAndShareAction(Context context) {
        super(context);
    }

    @Override
    public void onEventBackgroundThread(SaveBookmarkEvent event) {
        // Intentionally empty: plain bookmark events are not handled by this subclass
    }

    /**
     * SaveNoteEvent is passed where SaveBookmarkEvent is expected, so it must be a subclass;
     * events of any type other than 2 are ignored.
     */
    public void onEventBackgroundThread(SaveNoteEvent event) {
        if (!event.isValid()) return;
        if (event.type == 2) {
            IydBaseData bookMarkDao = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOKMARK);
            IydBaseData syncmarkDao = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.SYNC_BOOKMARK);
            IydBaseData bookDao = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);

            if (!hasBookNote(bookMarkDao, event)) {
                BookMark bookMark = readerBookMark2DB(event);
                bookMarkDao.insertData(bookMark);
                saveNoteSyncMark(event, syncmarkDao, bookDao);
                SaveBookmarkEvent saveBookmarkEvent = new SaveBookmarkEvent(event.bookId, event.type);
                mEventBus.post(saveBookmarkEvent);
                // The id is read from the same BookMark object after insertData, and the event
                // pairs it with the caller's request tag.
                BookmarkSavedEvent bookmarkSavedEvent = new BookmarkSavedEvent(event.getRequestTag(), event.bookId, bookMark.getId());
                mEventBus.post(bookmarkSavedEvent);
            }
        }
    }
}
