/*
 * Answers a touched text selection by finding a matching type-2 bookmark and reposting the same
 * event filled with that bookmark's keyword, comment and id.
 */
package com.belderix.iyd.iydaction.reader;

import android.content.Context;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.reader.TouchBookmarkEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.app.BaseAction;

import java.util.List;

import de.greenrobot.dao.query.WhereCondition;

public class TouchBookmarkAction extends BaseAction {

    public TouchBookmarkAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(TouchBookmarkEvent event) {
        // Only tag 0 triggers the lookup, and the event is reposted with tag 1, so the reposted
        // event is not looked up again. When nothing matches, nothing is posted.
        if (event.tag == 0) {
            // The book, chapter, start and end positions must all match exactly; a limit of 1
            // takes a single row.
            List<BookMark> list = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOKMARK).queryLimitDataByWhere(1,
                    new WhereCondition.StringCondition("BOOK_ID = ? AND CHAPTER_ID = ?"
                            + " AND SELECT_START_POS = ? AND SELECT_END_POS = ? AND TYPE = ?",
                            event.bookId, event.chapterId, event.startPos, event.endPos, 2));
            if (list != null && list.size() > 0) {
                event.tag = 1;
                BookMark bookMark = list.get(0);
                event.keyword = bookMark.getKeyword();
                event.comment = bookMark.getComment();
                event.bookmarkId = bookMark.getId();
                mEventBus.post(event);
            }
        }
    }
}
