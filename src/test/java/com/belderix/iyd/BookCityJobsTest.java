package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.sync.SyncBookEntry;
import com.belderix.iydcore.dao.sync.SyncMark;
import com.belderix.iydcore.event.bookcity.CollectBookEvent;
import com.belderix.iydcore.event.bookcity.CollectBookStatusEvent;
import com.belderix.iydcore.event.bookcity.DelAllPreBookEvent;
import com.belderix.iydcore.event.bookcity.DelPreBookEvent;
import com.belderix.iydcore.event.bookcity.DownloadBookByPreUrlEvent;
import com.belderix.iydcore.event.bookcity.ExecuteJsEvent;
import com.belderix.iydcore.event.collect.CollectResultEvent;
import com.belderix.iydcore.event.download.DownloadChapterEvent;
import com.belderix.iydcore.event.share.ShareRequestEvent;
import com.belderix.iydcore.event.share.ShowShareEvent;
import com.belderix.iydcore.event.sync.CloudSyncDefaultParams;
import com.belderix.iydcore.event.sync.CloudSyncEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iydcore.event.web.OpenPopWebviewEvent;
import com.belderix.iydcore.webview.CustomPopWebviewActivity;
import com.belderix.iyddata.DataManager;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseEvent;
import com.belderix.iydtools.share.data.QQShareData;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.server.LocalServer;

import java.io.File;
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

import ui.IydReaderActivity;

/**
 * The book-city, share and note sync actions, each started by its event on the app's bus,
 * against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCityJobsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private final IydVenusApp app = (IydVenusApp) host.app();
    private final AppBus appBus = new AppBus(app);
    private final DataManager data = app.getDataManager();
    private LocalServer server;

    /** The failure a pre-read download reports to its sender. */
    public static class PreDownloadResult extends IydBaseEvent {
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    /**
     * Replies arrive on the main thread, so the main looper is idled each round: up to 300 × 20
     * ms, about 6 s, before the final assertion fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private IydBaseData books() {
        return data.getData(DataType.BOOK);
    }

    private Book book(String bookId) {
        return (Book) books().querySingleData(BookDao.Properties.BookId.eq(bookId));
    }

    /**
     * extLongA 0 marks a collected book; the pre-read tests shelve books with 19 or 20.
     */
    private Book shelve(String bookId, long extLongA) {
        Book book = new Book();
        book.setBookId(bookId);
        book.setBookName("name of " + bookId);
        book.setExtLongA(extLongA);
        books().insertData(book);
        return book;
    }

    /**
     * incipit and summary end up as the book's incript.txt and detail.txt.
     */
    private void keepBook(String bookId, String name) throws Exception {
        server.write("book/" + bookId + ".json", new JSONObject().put("bookName", name).put("bookAuthor", "Au")
                .put("summary", "about " + name).put("incipit", "It began.").put("previewUrl", "http://img/" + bookId)
                .put("starLevel", 4).toString());
    }

    @Test
    public void collectedBookIsFetchedShelvedAndReportedToThePage() throws Exception {
        keepBook("b1", "One");
        CollectBookEvent collect = new CollectBookEvent();
        collect.setBookId("b1");
        // Source "1" is a plain collect; "cmread" in a later test also stores the partner id.
        collect.source = "1";
        appBus.post(collect);
        await(() -> !appBus.seen.of(CollectResultEvent.class).isEmpty());
        assertTrue(appBus.seen.of(CollectResultEvent.class).get(0).success);
        assertEquals("One", book("b1").getBookName());
        // A collected book is stored with extLongA 0, not as pre-read.
        assertEquals(Long.valueOf(0), book("b1").getExtLongA());
        List<SyncBookEntry> sync = data.getData(DataType.SYNC_BOOK).queryData();
        assertEquals("fav", sync.get(0).getAction());
        // Collecting queues a "fav" sync row and posts a sync request tagged 147.
        assertEquals(147, appBus.seen.of(ShowMessageEvent.class).get(0).syncEvent.syncTag);

        CollectBookStatusEvent status = new CollectBookStatusEvent();
        status.setBookId("b1");
        status.setJsFunc("onCollect");
        status.setUrl("http://page");
        appBus.post(status);
        // The status reply calls the page's JS function with the state as a quoted string.
        assertEquals("onCollect(\"true\")", appBus.seen.of(ExecuteJsEvent.class).get(0).js);
    }

    @Test
    public void collectingABookTheServerDoesNotKnowFails() throws Exception {
        CollectBookEvent collect = new CollectBookEvent();
        collect.setBookId("nope");
        collect.source = "1";
        appBus.post(collect);
        await(() -> !appBus.seen.of(CollectResultEvent.class).isEmpty());
        assertFalse(appBus.seen.of(CollectResultEvent.class).get(0).success);
        // A failed collect must leave no row behind.
        assertNull(book("nope"));
    }

    @Test
    public void bookCollectedFromAPartnerPageIsShelvedWithItsPartnerId() throws Exception {
        keepBook("b2", "Two");
        CollectBookEvent collect = new CollectBookEvent();
        collect.setBookId("b2");
        collect.setJidiBookId("cm2");
        collect.source = "cmread";
        appBus.post(collect);
        await(() -> !appBus.seen.of(CollectResultEvent.class).isEmpty());
        assertTrue(appBus.seen.of(CollectResultEvent.class).get(0).success);
        assertEquals("Two", book("b2").getBookName());
        assertEquals("cm2", book("b2").getCmBookId());
    }

    @Test
    public void preReadBooksArePurgedOnceADay() throws Exception {
        shelve("p1", 20);
        FileUtils.writeString("text", PathUtils.getBookDir() + "p1/incript.txt");
        shelve("kept", 0);
        appBus.post(new DelAllPreBookEvent());
        // The purge removes both the row and the book's directory; a book with extLongA 0 stays.
        assertNull(book("p1"));
        assertFalse(new File(PathUtils.getBookDir() + "p1").exists());
        assertNotNull(book("kept"));
        // The purge records its time, so a second purge the same day does nothing and p2 survives.
        assertTrue(PrefUtils.getLong(SPKey.CLEAN_PRE_BOOK_TIME, 0L) > 0);

        shelve("p2", 20);
        appBus.post(new DelAllPreBookEvent());
        assertNotNull(book("p2"));
    }

    @Test
    public void onePreReadBookIsDeletedButNotACollectedOne() {
        shelve("p1", 19);
        shelve("kept", 0);
        appBus.post(new DelPreBookEvent("p1"));
        // A delete for a book with extLongA 0 is ignored.
        appBus.post(new DelPreBookEvent("kept"));
        assertNull(book("p1"));
        assertNotNull(book("kept"));
    }

    @Test
    public void preReadDownloadStoresTheBookAndStartsTheDownload() throws Exception {
        keepBook("b2", "Two");
        DownloadBookByPreUrlEvent download = new DownloadBookByPreUrlEvent();
        download.bookId = "b2";
        download.chapterId = "c1";
        download.senderClass = VenusActivity.class;
        download.eventClassName = PreDownloadResult.class.getName();
        appBus.post(download);
        await(() -> !appBus.seen.of(DownloadChapterEvent.class).isEmpty());
        // A pre-read download shelves the book with extLongA 20 and writes its text files.
        assertEquals(Long.valueOf(20), book("b2").getExtLongA());
        assertEquals("It began.", FileUtils.readString(PathUtils.getBookDir() + "b2/incript.txt"));
        assertEquals("about Two", FileUtils.readString(PathUtils.getBookDir() + "b2/detail.txt"));
        assertEquals("c1", appBus.seen.of(DownloadChapterEvent.class).get(0).chapterId);

        download.bookId = "unknown";
        appBus.post(download);
        // b2's chapter download reports as PreDownloadResult too: the unknown book's is the one asked after
        await(() -> appBus.seen.of(PreDownloadResult.class).stream().anyMatch(e -> "unknown".equals(e.id)));
        PreDownloadResult failed = appBus.seen.of(PreDownloadResult.class).stream().filter(e -> "unknown".equals(e.id)).findFirst().get();
        assertTrue(failed.isFailed());
        assertEquals("unknown", failed.id);
        // The failure is reported under the class named in eventClassName, with id and the down5
        // text.
        assertEquals(app.getString(com.garlanor.reader.mamabidu.R.string.down5), failed.error);
    }

    @Test
    public void bookIsSharedWithItsIncipitFile() {
        Book book = shelve("b3", 0);
        book.setDetail("the detail");
        books().updateData(book);
        FileUtils.writeString("From the file.", PathUtils.getBookDir() + "b3/incript.txt");
        appBus.post(new ShareRequestEvent("b3", IydReaderActivity.class));
        ShowShareEvent share = appBus.seen.of(ShowShareEvent.class).get(0);
        assertEquals(IydReaderActivity.class, share.activityClass);
        // Six share targets are built; index 3 is QQ, whose message takes the incipit file rather
        // than the detail.
        assertEquals(6, share.shareContent.shareDataList.size());
        QQShareData qq = (QQShareData) share.shareContent.shareDataList.get(3);
        assertTrue(qq.getMsg().contains("From the file."));
        assertTrue(qq.getSpreadUrl().endsWith("bookid=b3"));
    }

    @Test
    public void popUpPageOpensOverTheScreenThatAsked() {
        VenusActivity main = (VenusActivity) host.start(new Intent(app, VenusActivity.class));
        // The event names the screen that asked; the pop-up must be started from that activity.
        appBus.post(new OpenPopWebviewEvent(VenusActivity.class, server.url() + "/p", "http://parent", null, "ref"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomPopWebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + "/p", started.getStringExtra("url"));
    }

    private void pendingNote(String bookId, String text) {
        SyncMark mark = new SyncMark();
        mark.setBookId(bookId);
        mark.setChapterId("c1");
        mark.setNoteText(text);
        // Positions are kept as a JSON string; syncType 100 is the pending-note kind used here.
        mark.setData("{\"StartPos\":\"3\",\"EndPos\":\"8\"}");
        mark.setAction("add");
        mark.setSyncType(100L);
        data.getData(DataType.SYNC_BOOKMARK).insertData(mark);
    }

    @Test
    public void notesAreSentAndTheServersNotesMerged() throws Exception {
        PrefUtils.putString(SPKey.USER_ID, "10001");
        shelve("b4", 0);
        pendingNote("b4", "from this phone");
        appBus.post(new ShowMessageEvent(new CloudSyncDefaultParams()));
        // Sent rows leave the pending table; sending alone adds no local bookmark.
        await(() -> data.getData(DataType.SYNC_BOOKMARK).queryAllDataCount() == 0);
        assertTrue(server.read("notes/10001.json").contains("from this phone"));
        assertEquals(0, data.getData(DataType.BOOKMARK).queryAllDataCount());

        // the user syncs from the settings: the server's notes come into the book's notes
        appBus.post(new ShowMessageEvent(new CloudSyncParams(true)));
        // The merged note keeps the text as keyword and the start position, gets type 2, and sets
        // SYNC180_VERSION to 1.
        await(() -> data.getData(DataType.BOOKMARK).queryAllDataCount() == 1);
        BookMark note = (BookMark) data.getData(DataType.BOOKMARK).queryData().get(0);
        assertEquals("from this phone", note.getKeyword());
        assertEquals("3", note.getSelectStartPos());
        assertEquals(2, note.getType());
        assertEquals(1, PrefUtils.getInt(SPKey.SYNC180_VERSION, 0));
    }

    @Test
    public void aSecondSyncWaitsWhileOneRuns() throws Exception {
        PrefUtils.putString(SPKey.USER_ID, "10001");
        pendingNote("b5", "first");
        // the note sync runs (its reply comes on the main thread, not yet run)
        appBus.post(new CloudSyncDefaultParams());
        app.getEventBus().post(new ShowMessageEvent(new CloudSyncDefaultParams()));
        // While the first sync runs, the second request is not passed on, so only one is seen.
        assertEquals(1, appBus.seen.of(CloudSyncDefaultParams.class).size());

        await(() -> !appBus.seen.of(CloudSyncEvent.class).isEmpty());
        assertTrue(appBus.seen.of(CloudSyncEvent.class).get(0).isSuccess());
        app.getEventBus().post(new ShowMessageEvent(new CloudSyncDefaultParams()));
        // Once the first sync has replied, a new request is passed on.
        assertEquals(2, appBus.seen.of(CloudSyncDefaultParams.class).size());
    }
}
