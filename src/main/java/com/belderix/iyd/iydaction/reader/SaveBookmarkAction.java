/*
 * Saves reader positions, bookmarks and notes from SaveBookmarkEvent into the bookmark table and
 * queues a matching cloud sync mark. Type 0 keeps one position row per book, updated in place.
 * Type 1 adds a bookmark unless one exists at the same chapter and start. Type 2 adds a note
 * unless one has the same start and end. Types 1 and 2 post a SaveBookmarkEvent back, and each
 * sync helper that records a mark posts a ShowMessageEvent. Several members are package-private so
 * SaveAndShareAction can reuse them.
 */
package com.belderix.iyd.iydaction.reader;

import android.content.Context;
import android.text.TextUtils;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.sync.SyncMark;
import com.belderix.iydcore.event.reader.SaveBookmarkEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iydcore.event.sync.CloudSyncDefaultParams;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;

import de.greenrobot.dao.query.WhereCondition;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveBookmarkAction extends BaseAction {

    public SaveBookmarkAction(Context iydApp) {
        super(iydApp);
    }

    public void onEventBackgroundThread(SaveBookmarkEvent event) {
        if (!event.isValid()) return;
        IydBaseData bookMarkDao = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOKMARK);
        IydBaseData syncmarkDao = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.SYNC_BOOKMARK);
        IydBaseData bookDao = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);

        //记录当前阅读位置
        if (event.type == 0) {
            // The book's id is bound as an argument, and the TYPE = 0 filter makes this row the
            // book's single reading position.
            BookMark bookMark = (BookMark) bookMarkDao.querySingleData(new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = 0", event.bookId));
            if (bookMark == null) {
                bookMark = readerBookMark2DB(event);
                bookMarkDao.insertData(bookMark);
            } else {
                // Only start position, chapter and percent change on update; the existing row's
                // label, text, end position and create date are kept.
                bookMark.setStartPos(event.startPos);
                bookMark.setChapterId(event.chapterId);
                bookMark.setChapterName(event.chapterName);
                bookMark.setPercent(event.percent);
                bookMarkDao.updateData(bookMark);
            }
            saveAutoSyncMark(event, syncmarkDao, bookDao);
        } else if (event.type == 1) {//添加书签
            if (hasBookMark(bookMarkDao, event)) {
                // A duplicate is reported back as a SaveBookmarkEvent carrying the bookmark-exists
                // message, with its type set to 1 after construction.
                SaveBookmarkEvent bookmarkEvent = new SaveBookmarkEvent(event.bookId, mIydApp.getString(R.string.str_main_bookmark_exists));
                bookmarkEvent.type = 1;
                mEventBus.post(bookmarkEvent);
            } else {
                bookMarkDao.insertData(readerBookMark2DB(event));
                saveManualSyncMark(event, syncmarkDao, bookDao);
                mEventBus.post(new SaveBookmarkEvent(event.bookId, event.type));
            }
        } else if (event.type == 2) {//添加摘录
            // A duplicate note is dropped without any event, unlike the bookmark path above.
            if (!hasBookNote(bookMarkDao, event)) {
                bookMarkDao.insertData(readerBookMark2DB(event));
                saveNoteSyncMark(event, syncmarkDao, bookDao);
                SaveBookmarkEvent bookmarkEvent = new SaveBookmarkEvent(event.bookId, event.type);
                mEventBus.post(bookmarkEvent);
            }
        }
    }

    /**
     * Cuts text to its first 80 characters; null, empty or shorter text is returned as given, so a
     * 100-character string comes back as characters 0 to 79.
     */
    private String subText(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > 80) {
                return text.substring(0, 80);
            }
        }
        return text;
    }

    /**
     * Records a note for cloud sync with type 100 and both positions in a JSON data field;
     * package-private so SaveAndShareAction can call it.
     */
    void saveNoteSyncMark(SaveBookmarkEvent event, IydBaseData dao, IydBaseData bookDao) {
        // The sync id defaults to the event's bookKey. A book row found by its primary Id with
        // addedFrom 0, 2 or 4 replaces it with the row's BookId and supplies the name. An empty
        // result records nothing.
        String bookId = event.bookKey;
        String bookName = null;

        Book book = (Book) bookDao.querySingleData(BookDao.Properties.Id.eq(event.bookId));
        if (book != null && (book.getAddedFrom() == 0 || book.getAddedFrom() == 2 || book.getAddedFrom() == 4)) {
            bookId = book.getBookId();
            bookName = book.getBookName();
        }

        if (TextUtils.isEmpty(bookId)) return;

        SyncMark syncMark = new SyncMark();
        syncMark.setBookId(bookId);
        syncMark.setBookName(bookName);
        syncMark.setChapterId(event.chapterId);
        syncMark.setChapterName(event.chapterName);
        syncMark.setComment(event.comment);
        syncMark.setNoteText(event.selectedText);

        JSONObject dataObj = new JSONObject();
        try {
            // A JSONException is swallowed, so the data field may hold only the keys put before
            // it.
            dataObj.put("StartPos", event.startPos);
            dataObj.put("EndPos", event.endPos);
        } catch (JSONException e) {
        }
        syncMark.setData(dataObj.toString());
        syncMark.setUpdatedAt(System.currentTimeMillis());
        syncMark.setAction("add");
        syncMark.setSyncType(100L);
        dao.insertData(syncMark);
        mEventBus.post(new ShowMessageEvent(new CloudSyncDefaultParams()));
    }

    /**
     * Records a manual bookmark for cloud sync with type 101, the label as note text and the raw
     * start position as data; book id resolution matches saveNoteSyncMark.
     */
    private void saveManualSyncMark(SaveBookmarkEvent event, IydBaseData dao, IydBaseData bookDao) {
        String bookId = event.bookKey;
        String bookName = null;

        Book book = (Book) bookDao.querySingleData(BookDao.Properties.Id.eq(event.bookId));
        if (book != null && (book.getAddedFrom() == 0 || book.getAddedFrom() == 2 || book.getAddedFrom() == 4)) {
            bookId = book.getBookId();
            bookName = book.getBookName();
        }

        if (TextUtils.isEmpty(bookId)) return;

        SyncMark syncMark = new SyncMark();
        syncMark.setBookId(bookId);
        syncMark.setBookName(bookName);
        syncMark.setChapterId(event.chapterId);
        syncMark.setChapterName(event.chapterName);
        syncMark.setNoteText(event.label);
        syncMark.setData(event.startPos);
        syncMark.setUpdatedAt(System.currentTimeMillis());
        syncMark.setAction("add");
        syncMark.setSyncType(101L);
        dao.insertData(syncMark);
        mEventBus.post(new ShowMessageEvent(new CloudSyncParams(179)));
    }

    /**
     * Records the reading position for cloud sync with type 102 and the raw start position as
     * data, after the same book id resolution as saveNoteSyncMark.
     */
    private void saveAutoSyncMark(SaveBookmarkEvent event, IydBaseData dao, IydBaseData bookDao) {
        String bookId = event.bookKey;
        String bookName = null;

        Book book = (Book) bookDao.querySingleData(BookDao.Properties.Id.eq(event.bookId));
        if (book != null && (book.getAddedFrom() == 0 || book.getAddedFrom() == 2 || book.getAddedFrom() == 4)) {
            bookId = book.getBookId();
            bookName = book.getBookName();
        }

        if (TextUtils.isEmpty(bookId)) return;

        // Only one reading position record per book is kept
        SyncMark readPosObj = (SyncMark) dao.querySingleData(new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = 102", bookId));
        // Only the single row this query returns is deleted before the new one is inserted.
        if (readPosObj != null) {
            dao.deleteData(readPosObj);
        }

        SyncMark readPos = new SyncMark();
        readPos.setBookId(bookId);
        readPos.setBookName(bookName);
        readPos.setChapterId(event.chapterId);
        readPos.setChapterName(event.chapterName);
        readPos.setData(event.startPos);
        readPos.setUpdatedAt(System.currentTimeMillis());
        readPos.setAction("add");
        readPos.setSyncType(102L);
        dao.insertData(readPos);
        mEventBus.post(new ShowMessageEvent(new CloudSyncParams(153)));
    }

    /**
     * Copies every event field into a new BookMark stamped with the current time; the source id is
     * stored in its string form, and the caller inserts the result.
     */
    BookMark readerBookMark2DB(SaveBookmarkEvent event) {
        BookMark bookMark = new BookMark();
        bookMark.setBookKey(event.bookKey);
        bookMark.setBookId(event.bookId);
        bookMark.setChapterId(event.chapterId);
        bookMark.setChapterName(event.chapterName);
        bookMark.setType(event.type);
        bookMark.setStartPos(event.startPos);
        bookMark.setEndPos(event.endPos);
        bookMark.setLabel(event.label);
        bookMark.setSelectedText(event.selectedText);
        bookMark.setComment(event.comment);
        bookMark.setPercent(event.percent);
        bookMark.setCreateDate(new Date(System.currentTimeMillis()));
        bookMark.setExtra(event.extra);
        bookMark.setSourceId(event.getSourceId() + "");
        return bookMark;
    }

    /**
     * The type is concatenated into the SQL while book, chapter and both positions are bound; a
     * match needs all five to agree.
     */
    boolean hasBookNote(IydBaseData dao, SaveBookmarkEvent event) {
        BookMark obj = (BookMark) dao.querySingleData(new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = " + event.type + " AND CHAPTER_ID = ? AND SELECT_START_POS = ? AND SELECT_END_POS = ?", event.bookId, event.chapterId, event.startPos, event.endPos));
        return obj != null;
    }

    /**
     * Unlike hasBookNote, the end position is not compared, so two bookmarks in one chapter at the
     * same start count as duplicates whatever their ends.
     */
    private boolean hasBookMark(IydBaseData dao, SaveBookmarkEvent event) {
        BookMark obj = (BookMark) dao.querySingleData(new WhereCondition.StringCondition(" BOOK_ID = ? AND TYPE = " + event.type + " AND CHAPTER_ID = ? AND SELECT_START_POS = ?", event.bookId, event.chapterId, event.startPos));
        return obj != null;
    }
}
