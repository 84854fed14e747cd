package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.ShelfAction;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.dao.sync.SyncBookEntry;
import com.belderix.iydcore.dao.sync.SyncSortEntry;
import com.belderix.iydcore.event.bookshelf.EditBookSortEvent;
import com.belderix.iydcore.event.bookshelf.EditShelfSortEvent;
import com.belderix.iydcore.event.bookshelf.GetShelfSortEvent;
import com.belderix.iyddata.DataManager;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShelfSortJobsTest {

    private final IydVenusApp app = (IydVenusApp) RuntimeEnvironment.getApplication();
    private final AppBus appBus = new AppBus(app);
    private final DataManager data = app.getDataManager();

    private Book shelve(String bookId, int addedFrom) {
        Book book = new Book();
        book.setBookId(bookId);
        book.setBookName("name of " + bookId);
        book.setAddedFrom((byte) addedFrom);
        data.getData(DataType.BOOK).insertData(book);
        return book;
    }

    /**
     * The bus records every event it carries, so the reply is the latest EditShelfSortEvent seen.
     * This throws if none was seen.
     */
    private EditShelfSortEvent lastShelfReply() {
        List<EditShelfSortEvent> all = appBus.seen.of(EditShelfSortEvent.class);
        return all.get(all.size() - 1);
    }

    @Test
    public void categoryIsAddedFilledListedRenamedAndDeleted() throws Exception {
        IydBaseData categories = data.getData(DataType.CLASSIFICATION);
        IydBaseData sortSync = data.getData(DataType.SYNC_SORT);
        appBus.post(new EditShelfSortEvent(ShelfAction.ADD, "武侠"));
        assertTrue(lastShelfReply().isSuccess());
        // A second add of an existing name is answered as failed and stores no second category, so
        // the count stays at 1.
        appBus.post(new EditShelfSortEvent(ShelfAction.ADD, "武侠"));
        assertTrue(lastShelfReply().isFailed());
        assertEquals(1, categories.queryAllDataCount());
        BookClassification category = (BookClassification) categories.queryData().get(0);

        // "b1" is added from 0 and the file path from 1. Only the former gets a book sync row (one
        // row, "b1"). "b3" stays outside the category, so the shelf counts 3 books but the
        // category counts 2.
        Book stored = shelve("b1", 0);
        Book local = shelve("/sdcard/a.txt", 1);
        shelve("b3", 0);
        appBus.post(new EditBookSortEvent(category.getId(), Arrays.asList(stored, local), "Shelf", "x"));
        // Index 1 is the second EditBookSortEvent recorded, the one after the request this test
        // posted.
        assertEquals("Shelf", appBus.seen.of(EditBookSortEvent.class).get(1).clsName);
        // Relies on rows coming back in insertion order: index 1 is the local file book.
        Book moved = (Book) data.getData(DataType.BOOK).queryData().get(1);
        assertEquals(category.getId(), moved.getClassificationId());
        List<SyncBookEntry> bookSync = data.getData(DataType.SYNC_BOOK).queryData();
        assertEquals(1, bookSync.size());
        assertEquals("b1", bookSync.get(0).getBookId());

        appBus.post(new GetShelfSortEvent("name", "x", 0));
        GetShelfSortEvent list = appBus.seen.of(GetShelfSortEvent.class).get(1);
        assertEquals(3, list.allBookCount);
        // bookCount is read by reflection, straight from the listed category.
        Field count = BookClassification.class.getDeclaredField("bookCount");
        count.setAccessible(true);
        assertEquals(2, count.get(list.sortList.get(0)));

        // never synced: the pending "add" under the old name gives way to one under the new name
        appBus.post(new EditShelfSortEvent(category, "仙侠", ShelfAction.UPDATE));
        List<SyncSortEntry> pending = sortSync.queryData();
        assertEquals(1, pending.size());
        assertEquals("仙侠", pending.get(0).getName());
        assertEquals("add", pending.get(0).getAction());

        // A delete names the category only by id; the name stays null.
        EditShelfSortEvent delete = new EditShelfSortEvent(ShelfAction.DELETE, null);
        delete.setId(category.getId());
        appBus.post(delete);
        // Deleting a category that never synced leaves neither the category nor any pending sort
        // sync row.
        assertEquals(0, categories.queryAllDataCount());
        assertEquals(0, sortSync.queryAllDataCount());
    }
}
