package com.belderix.iyd.iydaction.bookCity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.event.bookcity.DownloadBookByPreUrlEvent;
import com.belderix.iydcore.event.download.DownloadProgressEvent;
import com.belderix.iydcore.event.reader.ChapterLoadEvent;
import com.belderix.iydcore.event.reader.ChapterReadEvent;
import com.belderix.iydcore.event.web.OpenBookCityChapterEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;

import de.greenrobot.dao.query.WhereCondition;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ui.IydReaderActivity;

/**
 * The book city's reading: chapter_read opens the book in the reader at its chapter, and
 * web_bookcategory opens the book's catalogue there, over the page that asked. A book not on the
 * device, or the pre-read book, is fetched first (DownloadBookByPreUrlEvent); then its catalogue
 * and the chapter (ChapterLoadEvent).
 */
public class ChapterReadAction extends BaseAction {

    /** What a page asked for a book: the reader at chapterId, or its catalogue. */
    private static class Reading {
        Class<?> activityClass;
        String chapterId;
        boolean catalog;
    }

    /**
     * Keyed by the server's bookId, so a second ask for the same book replaces the first.
     * Concurrent because the handlers run on background threads.
     */
    private final Map<String, Reading> readings = new ConcurrentHashMap<String, Reading>();

    public ChapterReadAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(ChapterReadEvent event) {
        if (event.isValid()) {
            read(event.activityClass, event.bookId, event.chapterId, false, event.preDownloadUrl != null);
        }
    }

    public void onEventBackgroundThread(OpenBookCityChapterEvent event) {
        read(event.activityClass, event.bookId, null, true, false);
    }

    private void read(Class<?> activityClass, String bookId, String chapterId, boolean catalog, boolean preRead) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Reading reading = new Reading();
        reading.activityClass = activityClass;
        reading.chapterId = chapterId;
        reading.catalog = catalog;
        // Stored before anything is posted, so a reply arriving at once still finds it.
        readings.put(bookId, reading);
        Book book = book(BookDao.Properties.BookId.eq(bookId));
        // A pre-read book is fetched again even when it is already on the device.
        if (book == null || preRead) {
            DownloadBookByPreUrlEvent download = new DownloadBookByPreUrlEvent();
            download.bookId = bookId;
            download.chapterId = chapterId;
            // The download's progress comes back to this class as a DownloadProgressEvent; the
            // sender tells these apart from other screens' downloads.
            download.senderClass = ChapterReadAction.class;
            download.eventClassName = DownloadProgressEvent.class.getName();
            mEventBus.post(download);
        } else {
            // ChapterLoadEvent takes the row id (getId), not the server's bookId.
            mEventBus.post(new ChapterLoadEvent(book.getId(), chapterId, ChapterReadAction.class));
        }
    }

    /** The book's download has ended: its chapter next, or the failure shown. */
    public void onEventBackgroundThread(DownloadProgressEvent event) {
        Reading reading = readings.get(String.valueOf(event.id));
        // Only the end of a download (tag 2) of a book read from here counts; start, progress and
        // "not bought" steps are ignored.
        if (event.senderClass != ChapterReadAction.class || event.tag != 2 || reading == null) {
            return;
        }
        // Looked up again because the download may just have put the book on the device.
        Book book = book(BookDao.Properties.BookId.eq(event.id));
        if (event.error != null || book == null) {
            readings.remove(event.id);
            ToastUtils.show(mIydApp, event.error == null ? mIydApp.getString(R.string.down5) : event.error);
        } else {
            // The reading stays stored until the chapter's answer removes it.
            mEventBus.post(new ChapterLoadEvent(book.getId(), reading.chapterId, ChapterReadAction.class));
        }
    }

    /** The chapter is here: the reader opens over the page; else the failure is shown. */
    public void onEventBackgroundThread(ChapterLoadEvent event) {
        if (event.shouldIgnore() || event.targetClass != ChapterReadAction.class) {
            return;
        }
        Book book = book(BookDao.Properties.Id.eq(event.bookId));
        // Removed here, so a reading opens the reader at most once; with no book left there is
        // nothing to open.
        Reading reading = book == null ? null : readings.remove(book.getBookId());
        if (reading == null) {
            return;
        }
        if (event.isFailed()) {
            ToastUtils.show(mIydApp, mIydApp.getString(R.string.down5));
            return;
        }
        // "id" is the row id; chapterId is null for a catalogue ask, and showCatalog then opens
        // the catalogue.
        Intent intent = new Intent(mIydApp, IydReaderActivity.class).putExtra("id", book.getId())
                .putExtra("chapterId", reading.chapterId).putExtra("showCatalog", reading.catalog);
        // Opened over the page that asked, as recorded in its reading.
        mEventBus.post(new OpenActivityEvent(reading.activityClass, intent));
    }

    private Book book(WhereCondition condition) {
        return (Book) ((IydVenusApp) mIydApp).getDataManager().getData(DataType.BOOK).querySingleData(condition);
    }
}
