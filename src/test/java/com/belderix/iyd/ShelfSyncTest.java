package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.ShelfAction;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.sync.SyncMark;
import com.belderix.iydcore.event.bookcity.CollectBookEvent;
import com.belderix.iydcore.event.bookshelf.EditBookSortEvent;
import com.belderix.iydcore.event.bookshelf.EditShelfSortEvent;
import com.belderix.iydcore.event.reader.SaveBookmarkEvent;
import com.belderix.iydcore.event.sync.CloudSyncDefaultParams;
import com.belderix.iydcore.event.sync.CloudSyncEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iyddata.DataManager;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.server.LocalServer;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The syncs of the shelf (147), its classifications (177), the bookmarks (179) and the reading
 * positions (153), started by the actions that queue their rows, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfSyncTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private final IydVenusApp app = (IydVenusApp) host.app();
    private final AppBus appBus = new AppBus(app);
    private final DataManager data = app.getDataManager();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server folder. The "iyd.server" property points the app at it.
        // User id "10001" names the server's files, e.g. sync147/10001.json.
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
        PrefUtils.putString(SPKey.USER_ID, "10001");
    }

    @After
    public void tearDown() {
        // The property and the bus are cleared so the next test neither reaches this stopped
        // server nor keeps these listeners.
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    /**
     * Waits up to 300 rounds of 20 ms, about 6 s, idling the main looper so callbacks run while
     * the syncs get real time. The final check turns a timeout into a failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private IydBaseData table(DataType type) {
        return data.getData(type);
    }

    private Book book(String bookId) {
        return (Book) table(DataType.BOOK).querySingleData(BookDao.Properties.BookId.eq(bookId));
    }

    /** The book city's collect of a book the server knows, done once the book is shelved. */
    private void collect(String bookId) throws Exception {
        // The server must hold the book's JSON before the collect. The test waits until the book
        // row exists, since later steps look it up by id.
        server.write("book/" + bookId + ".json", new JSONObject().put("bookName", "name of " + bookId)
                .put("bookAuthor", "Au").put("summary", "s").put("previewUrl", "http://img").put("starLevel", 4).toString());
        CollectBookEvent collect = new CollectBookEvent();
        collect.setBookId(bookId);
        collect.source = "1";
        appBus.post(collect);
        await(() -> book(bookId) != null);
    }

    /** What the reader posts for a bookmark (type 1) or a turned page (type 0). */
    private SaveBookmarkEvent mark(Book book, int type, String chapterId, String startPos) {
        SaveBookmarkEvent event = new SaveBookmarkEvent();
        event.type = type;
        event.bookId = book.getId();
        event.bookKey = book.getBookId();
        event.chapterId = chapterId;
        event.chapterName = "chapter " + chapterId;
        event.startPos = startPos;
        // Only a bookmark (type 1) carries a label; a turned page has none.
        event.label = type == 1 ? "marked at " + startPos : null;
        return event;
    }

    @Test
    public void collectedBooksRowReachesTheServerAndIsCleared() throws Exception {
        collect("b1");
        // The collect's sync row is deleted only once the server has taken it. Its first upload
        // leaves the server's version at 1.
        await(() -> table(DataType.SYNC_BOOK).queryAllDataCount() == 0);
        JSONObject kept = new JSONObject(server.read("sync147/10001.json"));
        assertEquals("b1", kept.getJSONArray("rows").getJSONObject(0).getString("bookId"));
        assertEquals("fav", kept.getJSONArray("rows").getJSONObject(0).getString("action"));
        assertEquals(1, kept.getInt("version"));
        assertTrue(appBus.seen.of(CloudSyncEvent.class).get(0).isSuccess());
        // The sync lock is released after the run, so the next sync can start.
        assertFalse(app.isEventLocked(CloudSyncParams.class));
    }

    @Test
    public void bookmarksRowReachesTheServerAndOtherKindsStayPending() throws Exception {
        collect("b2");
        await(() -> table(DataType.SYNC_BOOK).queryAllDataCount() == 0);
        // A row of sync type 100 is another kind than the bookmark. It must still be pending
        // afterwards and never reach the server.
        SyncMark note = new SyncMark();
        note.setBookId("b2");
        note.setAction("add");
        note.setSyncType(100L);
        table(DataType.SYNC_BOOKMARK).insertData(note);

        appBus.post(mark(book("b2"), 1, "c4", "40"));
        // One row left means only the bookmark's row was sent and cleared. The server file then
        // holds just that one row.
        await(() -> table(DataType.SYNC_BOOKMARK).queryAllDataCount() == 1);
        assertEquals(Long.valueOf(100), ((SyncMark) table(DataType.SYNC_BOOKMARK).queryData().get(0)).getSyncType());
        JSONObject kept = new JSONObject(server.read("sync179/10001.json")).getJSONArray("rows").getJSONObject(0);
        assertEquals("b2", kept.getString("resourceId"));
        assertEquals("c4", kept.getString("chapterId"));
        assertEquals("marked at 40", kept.getString("keyword"));
        assertEquals(1, new JSONObject(server.read("sync179/10001.json")).getJSONArray("rows").length());
        // the note sync stays out of it
        assertNull(server.read("notes/10001.json"));
    }

    @Test
    public void aSecondInstallOfTheUserGetsTheShelfFromTheSettingsSync() throws Exception {
        appBus.post(new EditShelfSortEvent(ShelfAction.ADD, "Favourites"));
        await(() -> table(DataType.SYNC_SORT).queryAllDataCount() == 0);
        collect("b3");
        await(() -> table(DataType.SYNC_BOOK).queryAllDataCount() == 0);
        BookClassification favourites = (BookClassification) table(DataType.CLASSIFICATION).queryData().get(0);
        appBus.post(new EditBookSortEvent(favourites.getId(), Collections.singletonList(book("b3")), "Favourites", null));
        await(() -> table(DataType.SYNC_BOOK).queryAllDataCount() == 0);
        appBus.post(mark(book("b3"), 1, "c2", "25"));
        await(() -> table(DataType.SYNC_BOOKMARK).queryAllDataCount() == 0);
        appBus.post(mark(book("b3"), 0, "c5", "77"));
        await(() -> table(DataType.SYNC_BOOKMARK).queryAllDataCount() == 0);

        // the same user on a new install: nothing of it on this device
        table(DataType.BOOK).deleteAllData();
        table(DataType.BOOKMARK).deleteAllData();
        table(DataType.CLASSIFICATION).deleteAllData();
        // With the local tables wiped and the classification version back at 0, the full sync must
        // fetch everything again from the server.
        PrefUtils.putInt("SYNC177_VERSION", 0);
        // Earlier CloudSyncEvents come from the uploads above. The one at this index ends the full
        // run started next.
        int ended = appBus.seen.of(CloudSyncEvent.class).size();
        appBus.post(new ShowMessageEvent(new CloudSyncParams(true)));
        // the note sync runs last and ends the run
        await(() -> appBus.seen.of(CloudSyncEvent.class).size() > ended);
        assertTrue(appBus.seen.of(CloudSyncEvent.class).get(ended).isSuccess());

        Book book = book("b3");
        assertEquals("name of b3", book.getBookName());
        BookClassification sort = (BookClassification) table(DataType.CLASSIFICATION).queryData().get(0);
        assertEquals("Favourites", sort.getName());
        assertEquals(Integer.valueOf(1), sort.getExtIntA());
        assertEquals(sort.getId(), book.getClassificationId());
        List<BookMark> marks = table(DataType.BOOKMARK).queryData();
        assertEquals(2, marks.size());
        BookMark bookmark = marks.get(0).getType() == 1 ? marks.get(0) : marks.get(1);
        BookMark position = marks.get(0).getType() == 0 ? marks.get(0) : marks.get(1);
        assertEquals(book.getId(), bookmark.getBookId());
        assertEquals("25", bookmark.getSelectStartPos());
        assertEquals("marked at 25", bookmark.getLabel());
        assertEquals(book.getId(), position.getBookId());
        assertEquals("c5", position.getChapterId());
        assertEquals("77", position.getSelectStartPos());
        // Two shelf uploads, the collect and the move into "Favourites", leave the shelf version
        // at 2.
        assertEquals(2, PrefUtils.getInt("SYNC147_VERSION", 0));
        assertFalse(app.isEventLocked(CloudSyncParams.class));
    }

    @Test
    public void aFailedSyncKeepsTheRowsAndReleasesTheLock() throws Exception {
        collect("b4");
        await(() -> table(DataType.SYNC_BOOK).queryAllDataCount() == 0);
        // With the server stopped, the page turn's sync fails. Event 0 is the collect's sync, so
        // the failure is event 1. The row must stay pending and the lock be released.
        server.stop();
        appBus.post(mark(book("b4"), 0, "c1", "12"));
        await(() -> appBus.seen.of(CloudSyncEvent.class).size() == 2);
        assertTrue(appBus.seen.of(CloudSyncEvent.class).get(1).isFailed());
        assertEquals(1, table(DataType.SYNC_BOOKMARK).queryAllDataCount());
        assertFalse(app.isEventLocked(CloudSyncParams.class));
    }

    @Test
    public void aNoteSyncWithNoNotesPendingKeepsThePendingBookmarks() throws Exception {
        // A bookmark row (type 101) must survive a default sync whose note part finds no notes
        // pending.
        SyncMark bookmark = new SyncMark();
        bookmark.setBookId("b5");
        bookmark.setAction("add");
        bookmark.setSyncType(101L);
        table(DataType.SYNC_BOOKMARK).insertData(bookmark);

        appBus.post(new ShowMessageEvent(new CloudSyncDefaultParams()));
        await(() -> appBus.seen.of(CloudSyncEvent.class).size() == 1);
        assertTrue(appBus.seen.of(CloudSyncEvent.class).get(0).isSuccess());
        assertEquals(1, table(DataType.SYNC_BOOKMARK).queryAllDataCount());
    }
}
