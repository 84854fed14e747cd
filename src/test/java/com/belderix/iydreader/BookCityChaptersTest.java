package com.belderix.iydreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belderix.iyd.AppBus;
import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.BatchBuyChooseChapterActivity;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.bookcity.CollectBookEvent;
import com.belderix.iydcore.event.bookcity.ExecuteJsEvent;
import com.belderix.iydcore.event.download.DownloadProgressEvent;
import com.belderix.iydcore.event.download.LoadBookEvent;
import com.belderix.iydcore.event.reader.SaveBookmarkEvent;
import com.belderix.iydcore.utils.BookPathUtils;
import com.belderix.iydcore.webview.IydWebView;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydreader.uireader.PageInfo;
import com.belderix.iydreader.uireader.ReaderView;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.server.LocalServer;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ui.IydReaderActivity;

/**
 * A book-city book's chapters, from the reader's catalogue and from the book-city page, fetched
 * from the local server: bc1 has three chapters, c3 of them not free.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCityChaptersTest {

    /**
     * Root of the local server's files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private final IydVenusApp app = (IydVenusApp) host.app();
    /**
     * seen records posted events by type; bus posts onto the app's bus.
     */
    private final AppBus bus = new AppBus(app);
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, its url published in the "iyd.server" property; tearDown clears
        // the property again.
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
        PrefUtils.putString(SPKey.USER_ID, "10001");
        JSONArray chapters = new JSONArray();
        String[] names = {"第一章 山", "第二章 水", "第三章 城"};
        for (int i = 0; i < names.length; i++) {
            // c1 and c2 are free (isFree 1), c3 is not. Served text is the name line then name
            // plus body, e.g. c2 is "第二章 水\n第二章 水的正文。\n", which tests compare exactly.
            chapters.put(new JSONObject().put("cId", "c" + (i + 1)).put("cName", names[i])
                    .put("cdate", "2024-01-0" + (i + 1) + " 08:00:00").put("isFree", i < 2 ? 1 : 0));
            server.write("chapters/bc1/c" + (i + 1) + ".txt", names[i] + "\n" + names[i] + "的正文。\n");
        }
        server.write("catalog/bc1.json", new JSONObject().put("bookId", "bc1").put("chapter", chapters).toString());
        server.write("book/bc1.json", new JSONObject().put("bookName", "城记").put("bookAuthor", "Au").put("summary", "s")
                .put("incipit", "i").put("previewUrl", "http://img/bc1").put("starLevel", 4).toString());
        server.write("pages/bookcity.html", "<html><body>书城</body></html>");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        // Drops bus subscribers so none carry into the next test.
        AppHost.clearBus();
    }

    /**
     * Up to 300 rounds of a 20 ms sleep plus 100 ms host time; fails if the condition never holds.
     */
    private void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            host.run(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private Book book(String bookId) {
        return (Book) app.getDataManager().getData(DataType.BOOK).querySingleData(BookDao.Properties.BookId.eq(bookId));
    }

    /**
     * A chapter is <chapterId>.txt in the book's directory. A null dir turns into the text "null"
     * in the path, so waits check book(...) first.
     */
    private File chapter(String bookId, String chapterId) {
        Book book = book(bookId);
        String dir = book == null ? null : BookPathUtils.getDirectoryForPath(book.getFilePath());
        return new File(dir + chapterId + ".txt");
    }

    /** bc1 on the shelf with its catalogue and first chapter, as a chapter download leaves it. */
    private IydReaderActivity openShelved() {
        return openShelved("c1", "第一章 山\n山。\n");
    }

    /** bc1 on the shelf with its catalogue and this one chapter's text. */
    private IydReaderActivity openShelved(String chapterId, String text) {
        // The catalogue is tab-separated: id, name, an empty field and the same free flag the
        // server gives, with c3 at 0.
        String path = PathUtils.getBookDir() + "bc1/bc1_dst.iydt";
        FileUtils.writeString("{}", path);
        String dir = BookPathUtils.getDirectoryForPath(path);
        FileUtils.writeString("c1\t第一章 山\t\t1\nc2\t第二章 水\t\t1\nc3\t第三章 城\t\t0\n", dir + "list.catalog");
        FileUtils.writeString(text, dir + chapterId + ".txt");
        Book book = new Book();
        book.setBookId("bc1");
        book.setBookName("城记");
        book.setFilePath(path);
        app.getDataManager().getData(DataType.BOOK).insertData(book);
        IydReaderActivity reader = (IydReaderActivity) host.start(new Intent(app, IydReaderActivity.class).putExtra("id", book.getId()));
        // Gives the reader time to lay out its first page before tests read it.
        host.run(Duration.ofMillis(200));
        return reader;
    }

    private void openCatalogue(IydReaderActivity reader) {
        ReaderTest.tapMiddle(reader.getReaderView());
        ReaderTest.click(reader, "目录");
        host.run(Duration.ofMillis(500));
    }

    private void tapChapter(IydReaderActivity reader, int position) {
        ListView list = (ListView) reader.findViewById(R.id.chapter_list);
        // Positions are 0-based: 1 is c2, 2 is c3.
        list.performItemClick(list, position, 0);
        host.run(Duration.ofMillis(500));
    }

    @Test
    public void catalogueDownloadsTheFollowingChaptersUpToOneNotBought() throws Exception {
        IydReaderActivity reader = openShelved();
        openCatalogue(reader);
        reader.findViewById(R.id.chapter_download_btn).performClick();
        // Waits until the last progress event has tag 2; the one before it must have tag 8.
        settle(() -> !bus.seen.of(DownloadProgressEvent.class).isEmpty()
                && bus.seen.of(DownloadProgressEvent.class).get(bus.seen.of(DownloadProgressEvent.class).size() - 1).tag == 2);
        List<DownloadProgressEvent> progress = bus.seen.of(DownloadProgressEvent.class);
        assertEquals(8, progress.get(progress.size() - 2).tag);
        assertEquals("第二章 水\n第二章 水的正文。\n", FileUtils.readString(chapter("bc1", "c2").getPath()));
        // c3 is not free, so following chapters stop before it and the toast says no more bought
        // chapters follow.
        assertFalse(chapter("bc1", "c3").exists());
        assertEquals("后续无已购买章节", ShadowToast.getTextOfLatestToast());
        assertNotNull(AppHost.findByText(reader.getWindow().getDecorView(), "下载后续章节"));

        tapChapter(reader, 1);
        assertTrue(reader.getReaderView().getPageText().startsWith("第二章 水"));
    }

    @Test
    public void readerFetchesTheChapterItTurnsToOrTellsItCannot() throws Exception {
        // With c3 gone from the server, turning to c3 fails while c2 is still fetched.
        server.file("chapters/bc1/c3.txt").delete();
        IydReaderActivity reader = openShelved();
        openCatalogue(reader);
        tapChapter(reader, 1);
        settle(() -> reader.getReaderView().getPageText().startsWith("第二章 水"));
        assertTrue(chapter("bc1", "c2").exists());

        openCatalogue(reader);
        tapChapter(reader, 2);
        settle(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The failure leaves the reader on c2.
        assertTrue(reader.getReaderView().getPageText().startsWith("第二章 水"));
        assertFalse(chapter("bc1", "c3").exists());
    }

    @Test
    public void aCollectedBookOpensFromTheShelfAtItsPositionAndTurnsOntoTheServersNextChapter() throws Exception {
        // The first chapter of ReaderTest's book text, long enough to span several pages.
        String text = ReaderTest.bookText().substring(0, ReaderTest.bookText().indexOf("第二章"));
        server.write("chapters/bc1/c1.txt", text);
        CollectBookEvent collect = new CollectBookEvent();
        collect.setBookId("bc1");
        collect.source = "1";
        bus.bus.post(collect);
        settle(() -> book("bc1") != null);
        // the reading position a sync brought, as ShelfSyncAction keeps it
        BookMark position = new BookMark();
        position.setBookId(book("bc1").getId());
        position.setType(0);
        position.setChapterId("c1");
        // startPos is "chapterId:character offset", here the offset in c1 of "山中第40段".
        position.setStartPos("c1:" + text.indexOf("山中第40段"));
        app.getDataManager().getData(DataType.BOOKMARK).insertData(position);

        host.start(host.launcherIntent());
        settle(() -> host.top() instanceof VenusActivity && AppHost.visibleText(host.top()).contains("城记"));
        shadowOf((ListView) host.top().findViewById(com.garlanor.reader.mamabidu.R.id.shelf_book_list)).performItemClick(0);
        settle(() -> host.top() instanceof IydReaderActivity && ((IydReaderActivity) host.top()).getReaderView().getPageText().contains("山中第40段"));
        ReaderView view = ((IydReaderActivity) host.top()).getReaderView();
        String page = view.getPageText();
        // The first saved bookmark records the start of the page now shown, as an offset in c1.
        assertEquals("c1:" + text.indexOf(page.substring(0, 8)), bus.seen.of(SaveBookmarkEvent.class).get(0).startPos);

        // past c1's last page, c2 (not on the device) comes from the server
        PageInfo at = view.getBookmarkInternal();
        // Turns from the current page index up to the chapter's page count, one turn past c1's
        // last page.
        for (int i = at.getPageIndex(); i < at.getChapterPageCount(); i++) {
            view.pageForward();
        }
        settle(() -> view.getPageText().startsWith("第二章 水"));
    }

    @Test
    public void aLeftTapOntoAChapterFetchedFromTheServerShowsItsLastPage() throws Exception {
        server.write("chapters/bc1/c1.txt", ReaderTest.bookText().substring(0, ReaderTest.bookText().indexOf("第二章")));
        // Only c2 is on the device; c1 exists only on the server.
        ReaderView view = openShelved("c2", "第二章 水\n水。\n").getReaderView();
        assertTrue(view.getPageText().startsWith("第二章 水"));
        // A release at x = 1, half-way down, taps the left edge, which pages back.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, view.getHeight() / 2f, 0));
        settle(() -> "c1".equals(view.getBookmarkInternal().chapterId));
        PageInfo shown = view.getBookmarkInternal();
        assertTrue(shown.getChapterPageCount() > 1);
        // Arriving backwards shows the fetched chapter's last page.
        assertEquals(shown.getChapterPageCount() - 1, shown.getPageIndex());
        assertTrue(view.getPageText().contains("山中第"));
    }

    @Test
    public void aBookWithoutItsFileTheServerLacksIsToldAndNotOpened() throws Exception {
        // on the shelf as a sync leaves a book: no file, and no catalogue of it on the server
        Book book = new Book();
        book.setBookId("bc9");
        book.setBookName("无书");
        app.getDataManager().getData(DataType.BOOK).insertData(book);
        IydReaderActivity reader = (IydReaderActivity) host.start(new Intent(app, IydReaderActivity.class).putExtra("id", book.getId()));
        settle(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(reader.isFinishing());
    }

    // ---- from the book-city page ----

    private IydWebView page;

    private Activity startPage() {
        Activity main = host.start(new Intent(app, VenusActivity.class).putExtra("option", "software").putExtra("tab", 1));
        page = find((ViewGroup) main.getWindow().getDecorView());
        return main;
    }

    /**
     * Depth-first search for the first IydWebView; null if there is none.
     */
    private static IydWebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            IydWebView found = child instanceof IydWebView ? (IydWebView) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private IydWebView.Bridge bridge() {
        return (IydWebView.Bridge) shadowOf(page).getJavascriptInterface(IydWebView.JS_BRIDGE);
    }

    /**
     * data is spliced in raw and must be a JSON object literal; appFunc is not escaped either.
     * "h1" is the handler id the callbacks echo.
     */
    private void call(String appFunc, String data) {
        bridge().callNative("{\"apiName\":\"native_call\",\"handlerId\":\"h1\",\"params\":{\"appFunc\":\"" + appFunc
                + "\",\"bookid\":\"bc1\",\"data\":" + data + "}}");
        host.run(Duration.ofMillis(100));
    }

    @Test
    public void chapterReadOpensTheReaderAtThatChapter() throws Exception {
        // Shelves bc1 and closes that reader; it is host.shown.get(0), so the wait needs a
        // different reader.
        openShelved().finish();
        startPage();
        call("chapter_read", "{\"bookid\":\"bc1\",\"chapterid\":\"c2\"}");
        settle(() -> host.top() instanceof IydReaderActivity && host.top() != host.shown.get(0));
        assertTrue(((IydReaderActivity) host.top()).getReaderView().getPageText().startsWith("第二章 水"));

        // the pre-read book the page named: what the page told of it, then its chapters
        bridge().setPrereaderInfo("bc2", "http://pre/bc2", "预读", "Au", "http://img/bc2", "t", "简介", "开篇", "k");
        server.write("catalog/bc2.json", "{\"bookId\":\"bc2\",\"chapter\":[{\"cId\":\"p1\",\"cName\":\"序\",\"isFree\":1}]}");
        server.write("chapters/bc2/p1.txt", "序\n预读的正文。\n");
        Activity first = host.top();
        call("chapter_read", "{\"bookid\":\"bc2\",\"chapterid\":\"\"}");
        settle(() -> host.top() instanceof IydReaderActivity && host.top() != first);
        assertTrue(((IydReaderActivity) host.top()).getReaderView().getPageText().startsWith("序"));
        assertEquals(Long.valueOf(20), book("bc2").getExtLongA());
        assertEquals("开篇", FileUtils.readString(PathUtils.getBookDir() + "bc2/incript.txt"));
    }

    @Test
    public void pageDownloadsAllChaptersAndAsksWhetherTheyAreHere() throws Exception {
        startPage();
        call("chapter_is_exists", "{}");
        settle(() -> bus.seen.of(ExecuteJsEvent.class).size() == 1);
        // "false" while no chapter of bc1 is on the device.
        assertEquals("IydJsBridge.callback(\"h1\",\"false\",false)", bus.seen.of(ExecuteJsEvent.class).get(0).js);

        call("download_all_chapters", "{\"bookId\":\"bc1\"}");
        settle(() -> bus.seen.of(LoadBookEvent.class).stream().anyMatch(e -> e.tag == 6));
        assertTrue(chapter("bc1", "c1").exists() && chapter("bc1", "c2").exists());
        // A successful download shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        LoadBookEvent end = bus.seen.of(LoadBookEvent.class).get(bus.seen.of(LoadBookEvent.class).size() - 1);
        assertEquals(VenusActivity.class, end.senderClass);
        assertEquals("bc1", end.id);

        call("chapter_is_exists", "{}");
        settle(() -> bus.seen.of(ExecuteJsEvent.class).size() == 2);
        assertEquals("IydJsBridge.callback(\"h1\",\"true\",false)", bus.seen.of(ExecuteJsEvent.class).get(1).js);
    }

    @Test
    public void aFailedDownloadOfAllChaptersIsShownOnThePagesScreen() throws Exception {
        startPage();
        // An unknown book id makes the download fail with the retry toast on this screen.
        call("download_all_chapters", "{\"bookId\":\"nobook\"}");
        settle(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void bookCategoryOpensTheBooksCatalogue() throws Exception {
        startPage();
        bridge().callNative("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"web_bookcategory\",\"bookid\":\"bc1\",\"is_finish\":1}}");
        settle(() -> host.top() instanceof IydReaderActivity);
        host.run(Duration.ofMillis(500));
        View window = host.top().getWindow().getDecorView();
        assertNotNull(window.findViewById(R.id.chapter_list));
        assertNotNull(AppHost.findByText(window, "第三章 城"));
    }

    @Test
    public void chapterPickOpensThePickerFromTheChapterNamed() throws Exception {
        startPage();
        // The picker lists from the named chapter on: c2 and c3, not c1.
        call("go_bookorder", "{\"bookId\":\"bc1\",\"onChapterId\":\"c2\"}");
        settle(() -> host.top() instanceof BatchBuyChooseChapterActivity);
        String shown = AppHost.visibleText(host.top());
        assertTrue(shown, shown.contains("第二章 水") && shown.contains("第三章 城") && !shown.contains("第一章 山"));
        assertEquals(LoadBookEvent.class.getName(), host.top().getIntent().getStringExtra("eventName"));
    }

    @Test
    public void pickedChaptersAreOrderedAndAnUnpaidOrderIsRefused() throws Exception {
        startPage();
        call("batch_buying", "{\"bookid\":\"bc1\",\"chapterid\":\"c2\"}");
        settle(() -> host.top() instanceof BatchBuyChooseChapterActivity);
        Activity picker = host.top();
        assertTrue(AppHost.visibleText(picker), AppHost.visibleText(picker).contains("第二章 水"));
        ListView list = picker.findViewById(com.garlanor.reader.mamabidu.R.id.batchbuy_chapter_list);
        shadowOf(list).performItemClick(1);
        // The order is created but unpaid: one toast, the order stays "created" and holds only c3,
        // and bc1 is not shelved.
        settle(() -> "订单未支付，未能购买".equals(ShadowToast.getTextOfLatestToast()));
        host.run(Duration.ofMillis(500));
        assertEquals(1, ShadowToast.shownToastCount());
        JSONObject order = new JSONObject(server.read("billing/orders/1001.json"));
        assertEquals("created", order.getString("status"));
        assertEquals("[\"c3\"]", order.getJSONArray("chapters").toString());
        LoadBookEvent refused = bus.seen.of(LoadBookEvent.class).get(0);
        assertTrue(refused.isFailed() && refused.senderClass == VenusActivity.class);
        assertEquals(null, book("bc1"));

        // once the order is paid (no one here pays it but the test), its chapters are bought and fetched
        server.write("billing/orders/1001.json", order.put("status", "paid").toString());
        call("batch_buying", "{\"bookid\":\"bc1\",\"chapterid\":\"c2\"}");
        settle(() -> host.top() instanceof BatchBuyChooseChapterActivity && host.top() != picker);
        shadowOf((ListView) host.top().findViewById(com.garlanor.reader.mamabidu.R.id.batchbuy_chapter_list)).performItemClick(1);
        // book(...) is checked first because chapter() needs the shelf entry.
        settle(() -> book("bc1") != null && chapter("bc1", "c3").exists());
        assertEquals("第三章 城\n第三章 城的正文。\n", FileUtils.readString(chapter("bc1", "c3").getPath()));
    }
}
