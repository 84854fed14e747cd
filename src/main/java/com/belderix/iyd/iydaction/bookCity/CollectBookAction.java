/*
 * Adds a book to the user's shelf when a CollectBookEvent arrives, working on a background thread.
 * If the book table already holds a row with that id, that row is reused. Otherwise the book's
 * details are requested from NetConfig.URL and parsed from the response's "book" object into a new
 * Book. Either way setBookCollect stamps the row, stores it, posts a shelf refresh and a
 * successful CollectResultEvent, then queues a "fav" sync entry and posts a ShowMessageEvent. A
 * failed request or an unparseable response posts CollectResultEvent with false, and nothing is
 * written.
 */
package com.belderix.iyd.iydaction.bookCity;

import android.content.Context;
import android.text.TextUtils;

import cn.velvinor.bookdownload.BookDownloadUtils;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.sync.SyncBookEntry;
import com.belderix.iydcore.event.bookcity.CollectBookEvent;
import com.belderix.iydcore.event.collect.CollectResultEvent;
import com.belderix.iydcore.event.shelf.RefreshBookshelfEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iydcore.utils.BookUtils;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;

import java.util.Date;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class CollectBookAction extends BaseAction {

    public CollectBookAction(Context context) {
        super(context);
    }

    /**
     * An invalid event or an empty book id ends the handler before any lookup, and no
     * CollectResultEvent is posted for it.
     */
    public void onEventBackgroundThread(CollectBookEvent event) {
        if (!event.isValid()) {
            return;
        }
        final String bookId = event.getBookId();
        final String cmBookId = event.getCmBookId();
        final String source = event.source;
        final String resourceType = event.resourceType;
        final int extraInt = event.extInt;
        if (TextUtils.isEmpty(bookId)) {
            return;

        }
        // The lookup is by exact BookId. A null result means the book is not on the shelf yet and
        // its details must be fetched first.
        final IydBaseData userData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK);
        com.belderix.iydcore.dao.bookshelf.Book shelfBook = (com.belderix.iydcore.dao.bookshelf.Book) userData.querySingleData(BookDao.Properties.BookId.eq(bookId));
        if (shelfBook == null) {
            // The final locals are read inside the callback, which runs after this method has
            // returned.
            Map<String, String> map = BookDownloadUtils.getBookInfoParams(bookId);
            NetCallback cb = new NetCallback() {

                @Override
                public void onSuccess(int statusCode, Response response, String body) {

                    com.belderix.iydcore.dao.bookshelf.Book dbBook = getBookInfoData(bookId, body);
                    if (dbBook != null) {
                        setBookCollect(userData, dbBook, bookId, cmBookId, source, resourceType, extraInt);
                    } else {
                        mEventBus.post(new CollectResultEvent(bookId, false));
                    }

                }

                @Override
                public void onFailure(int statusCode, String message, Throwable throwable) {
                    mEventBus.post(new CollectResultEvent(bookId, false));

                }
            };

            // Which branch follows is decided inside the callback: a parsed book goes to
            // setBookCollect, and anything else posts a false result.
            mIydApp.getHttpClient().post(NetConfig.URL, CollectBookAction.class, bookId, map, cb);

        } else {
            // An existing row keeps every stored field except the ones setBookCollect overwrites.
            setBookCollect(userData, shelfBook, bookId, cmBookId, source, resourceType, extraInt);
        }
    }

    /**
     * Mutates dbBook in place, so a shelf row and a freshly fetched book are stamped the same way
     * before being stored.
     */
    private void setBookCollect(IydBaseData userData, com.belderix.iydcore.dao.bookshelf.Book dbBook, String bookId, String cmBookId, String source, String resourceType, int extraInt) {
        BookUtils.setTypeBit64(dbBook);
        dbBook.setLastReadDate(new Date(System.currentTimeMillis()));
        // Source "1" takes precedence: addedFrom becomes 0, extraInt goes into extIntA, and
        // cmBookId is ignored even when present. Otherwise a non-empty cmBookId sets addedFrom to
        // 4 and is stored. With neither, addedFrom keeps its previous value.
        if ("1".equals(source)) {
            dbBook.setAddedFrom((byte) 0);
            dbBook.setExtIntA(extraInt);
        } else if (!TextUtils.isEmpty(cmBookId)) {
            dbBook.setAddedFrom((byte) 4);
            dbBook.setCmBookId(cmBookId);
        }
        // Only resourceType "14" changes downloadStatus. Any other value leaves it untouched.
        if ("14".equals(resourceType)) {
            dbBook.setDownloadStatus("PDF");
        }
        // CollectBookStatusAction reports a book as collected only when ExtLongA equals 0.
        // DelAllPreBookAction's daily sweep selects rows with 20, so collecting a book also takes
        // it out of that sweep.
        dbBook.setExtLongA(0L);
        // Insert-or-replace lets re-collecting an id that is already on the shelf overwrite the
        // row instead of failing.
        userData.insertOrReplaceData(dbBook);
        RefreshBookshelfEvent book_BookshelfRefreshEvent = new RefreshBookshelfEvent();
        mEventBus.post(book_BookshelfRefreshEvent);
        // The success result is posted only after the row has been written, so listeners that
        // re-query the shelf see the book.
        mEventBus.post(new CollectResultEvent(bookId, true));

        // Each call inserts a new "fav" entry into the sync table, holding the book's id and name.
        IydBaseData syncbookData = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.SYNC_BOOK);
        SyncBookEntry entry = new SyncBookEntry();
        entry.setAction("fav");
        entry.setBookId(dbBook.getBookId());
        entry.setBookName(dbBook.getBookName());
        syncbookData.insertData(entry);
        ShowMessageEvent event = new ShowMessageEvent(new CloudSyncParams(147));
        mEventBus.post(event);
    }

    /**
     * Builds a new Book from the response's "book" object. getString and getInt throw when
     * bookName, bookAuthor, summary, previewUrl or starLevel is missing. Those errors, like a body
     * that is not JSON, are caught and printed. The caller treats a null result as failure.
     */
    private Book getBookInfoData(String bookId, String response) {
        Book dbBook = null;
        try {
            JSONObject json = new JSONObject(response);
            JSONObject bookJson = json.getJSONObject("book");

            String bookName = bookJson.getString("bookName");
            String author = bookJson.getString("bookAuthor");
            String summary = bookJson.getString("summary");
            Date addedDate = new Date(System.currentTimeMillis());
            String previewUrl = bookJson.getString("previewUrl");
            String customPreviewUrl = bookJson.optString("previewUrl");
            // getInt truncates a fractional value; for example, a starLevel of 4.5 is stored as 4.
            int stars = bookJson.getInt("starLevel");

            dbBook = new Book();
            dbBook.setBookId(bookId);
            dbBook.setAuthor(author);
            dbBook.setDetail(summary);
            dbBook.setAddedDate(addedDate);
            dbBook.setDownloaded(false);
            dbBook.setCoverUri(previewUrl);
            dbBook.setCustomCoverUri(customPreviewUrl);
            // The first letter is the fixed "a", whatever the book name is.
            dbBook.setFirstLetter("a");
            dbBook.setBookStars(stars);
            dbBook.setMyStars(0);
            dbBook.setBookName(bookName);
            dbBook.setCustomName(bookName);
            return dbBook;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbBook;
    }

}
