package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.sync.SyncMark;
import com.belderix.iydcore.event.reader.BookmarkSavedEvent;
import com.belderix.iydcore.event.reader.SaveBookmarkEvent;
import com.belderix.iydcore.event.reader.SaveNoteEvent;
import com.belderix.iydcore.event.reader.TouchBookmarkEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iyddata.DataManager;
import com.belderix.iyddata.data.DataType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkJobsTest {

    private final IydVenusApp app = (IydVenusApp) RuntimeEnvironment.getApplication();
    private final AppBus appBus = new AppBus(app);
    private final DataManager data = app.getDataManager();

    /**
     * addedFrom 1 is the local-file case: its marks sync under bookKey, not bookId.
     */
    private Book shelve(String bookId, int addedFrom) {
        Book book = new Book();
        book.setBookId(bookId);
        book.setBookName("name of " + bookId);
        book.setAddedFrom((byte) addedFrom);
        data.getData(DataType.BOOK).insertData(book);
        return book;
    }

    /**
     * endPos is startPos with "9" appended, e.g. "5" gives "59", as the sync position shows.
     */
    private SaveBookmarkEvent mark(SaveBookmarkEvent event, Book book, int type, String chapterId, String startPos) {
        event.bookId = book.getId();
        event.bookKey = "key-" + book.getBookId();
        event.type = type;
        event.chapterId = chapterId;
        event.chapterName = "chapter " + chapterId;
        event.startPos = startPos;
        event.endPos = startPos + "9";
        return event;
    }

    @Test
    public void readingPositionKeepsOneRowPerBookAndSyncsUnderTheStoreId() {
        Book book = shelve("b100", 0);
        appBus.post(mark(new SaveBookmarkEvent(), book, 0, "c1", "10"));
        appBus.post(mark(new SaveBookmarkEvent(), book, 0, "c2", "20"));

        List<BookMark> marks = data.getData(DataType.BOOKMARK).queryData();
        // Type 0 is the reading position: a second save replaces the row, keeping the latest
        // chapter.
        assertEquals(1, marks.size());
        assertEquals("c2", marks.get(0).getChapterId());
        assertEquals("20", marks.get(0).getSelectStartPos());
        List<SyncMark> sync = data.getData(DataType.SYNC_BOOKMARK).queryData();
        assertEquals(1, sync.size());
        assertEquals("b100", sync.get(0).getBookId());
        assertEquals("name of b100", sync.get(0).getResourceName());
        // Store-book reading positions sync as type 102 under the store id, and the second sync
        // request carries tag 153.
        assertEquals(Long.valueOf(102), sync.get(0).getSyncType());
        assertEquals(153, appBus.seen.of(ShowMessageEvent.class).get(1).syncEvent.syncTag);
    }

    @Test
    public void duplicateBookmarkIsReportedNotStoredAndALocalBookSyncsUnderItsKey() {
        Book book = shelve("/sdcard/local.txt", 1);
        appBus.post(mark(new SaveBookmarkEvent(), book, 1, "c1", "10"));
        appBus.post(mark(new SaveBookmarkEvent(), book, 1, "c1", "10"));

        assertEquals(1, data.getData(DataType.BOOKMARK).queryAllDataCount());
        List<SaveBookmarkEvent> replies = appBus.seen.of(SaveBookmarkEvent.class);
        // seen holds each request followed by its reply, so entries 1 and 3 are the replies to the
        // two saves.
        assertTrue(replies.get(1).isSuccess());
        assertTrue(replies.get(3).isFailed());
        assertEquals("书签已存在", replies.get(3).msg);
        List<SyncMark> sync = data.getData(DataType.SYNC_BOOKMARK).queryData();
        assertEquals(1, sync.size());
        assertEquals("key-/sdcard/local.txt", sync.get(0).getBookId());
        // A local book's mark syncs under its key, e.g. "key-/sdcard/local.txt", as type 101.
        assertEquals(Long.valueOf(101), sync.get(0).getSyncType());
    }

    @Test
    public void noteIsSavedOnceItsIdHandedBackAndFoundUnderTheSelection() {
        Book book = shelve("b7", 2);
        SaveNoteEvent note = (SaveNoteEvent) mark(new SaveNoteEvent("share"), book, 2, "c3", "5");
        note.selectedText = "marked words";
        note.comment = "my words";
        appBus.post(note);

        List<BookMark> marks = data.getData(DataType.BOOKMARK).queryData();
        assertEquals(1, marks.size());
        BookmarkSavedEvent saved = appBus.seen.of(BookmarkSavedEvent.class).get(0);
        assertEquals("share", saved.requestTag);
        assertEquals(marks.get(0).getId(), saved.bookmarkId);
        SyncMark sync = (SyncMark) data.getData(DataType.SYNC_BOOKMARK).queryData().get(0);
        assertEquals("marked words", sync.getKeyword());
        // StartPos "5" and EndPos "59" come from the saved event.
        assertEquals("{\"StartPos\":\"5\",\"EndPos\":\"59\"}", sync.getPosition());
        assertEquals(180, appBus.seen.of(ShowMessageEvent.class).get(0).syncEvent.syncTag);

        TouchBookmarkEvent touch = new TouchBookmarkEvent(book.getId(), "c3", "5", "59");
        appBus.post(touch);
        // A touch at the exact start and end fills the event with tag 1, the comment and the
        // note's id.
        assertEquals(1, touch.tag);
        assertEquals("my words", touch.comment);
        assertEquals(saved.bookmarkId, touch.bookmarkId);

        TouchBookmarkEvent elsewhere = new TouchBookmarkEvent(book.getId(), "c3", "6", "59");
        appBus.post(elsewhere);
        // A different start position finds no note.
        assertNull(elsewhere.bookmarkId);
    }
}
