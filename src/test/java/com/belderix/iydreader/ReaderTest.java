package com.belderix.iydreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.reader.SaveBookmarkEvent;
import com.belderix.iydcore.utils.BookPathUtils;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydreader.uireader.PageInfo;
import com.belderix.iydreader.uireader.ReaderView;

import de.greenrobot.dao.query.WhereCondition;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ui.IydReaderActivity;

/**
 * Robolectric tests of the reader itself: opening, paging, saving positions, layout presets, file
 * formats and menu controls.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private final AppHost host = new AppHost();
    /**
     * Position saves the reader posts, collected once open() registers this test.
     */
    private final List<SaveBookmarkEvent> saved = new ArrayList<SaveBookmarkEvent>();

    public void onEvent(SaveBookmarkEvent event) {
        saved.add(event);
    }

    /**
     * The app's bus is EventBus.getDefault(), one for the JVM: without this, the actions of an
     * earlier test's app would answer this test's events from that app's database.
     */
    @After
    public void dropBus() throws Exception {
        dropDefaultBus();
    }

    /**
     * Also used by ReaderMenusTest. It clears EventBus's private static default instance, so the
     * next getDefault() builds a fresh bus.
     */
    static void dropDefaultBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Chapter 1 has 60 paragraphs so that it spans several pages. Chapter 2 is short enough to fit
     * on one page.
     */
    static String bookText() {
        StringBuilder text = new StringBuilder("第一章 山\n");
        for (int i = 0; i < 60; i++) {
            text.append("山中第").append(i).append("段，风过林梢，水声不绝。\n");
        }
        return text.append("第二章 水\n水边只有一段。\n").toString();
    }

    /** A book of two chapters on the shelf; returns its row id. */
    static long shelveBook(IydVenusApp app) throws Exception {
        return shelve(app, "book.txt", bookText().getBytes(StandardCharsets.UTF_8));
    }

    /** A book file of these bytes on the shelf, as book b1 山水; returns its row id. */
    static long shelve(IydVenusApp app, String name, byte[] bytes) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        Book book = new Book();
        book.setBookId("b1");
        book.setBookName("山水");
        book.setFilePath(file.getPath());
        app.getDataManager().getData(DataType.BOOK).insertData(book);
        // The row id is filled in by insertData.
        return book.getId();
    }

    /** Runs the app until done holds (the actions answer from their own threads), 10 s at most. */
    static void settle(AppHost host, BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms app time, that is 10 s. A timeout is not reported.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            host.run(Duration.ofMillis(100));
        }
    }

    /** The book opened through the main screen's open_book, as the shelf and the launcher open it. */
    private IydReaderActivity openFromMain(long id) {
        host.start(new Intent(host.app(), VenusActivity.class).putExtra("option", "open_book").putExtra("id", id));
        host.run(Duration.ofMillis(300));
        // The last activity shown is the reader the main screen started, even when that reader is
        // finishing.
        return (IydReaderActivity) host.shown.get(host.shown.size() - 1);
    }

    private IydReaderActivity open() throws Exception {
        IydVenusApp app = (IydVenusApp) host.app();
        // Registered before the book opens, so saves made while opening are caught.
        app.getEventBus().register(this);
        Intent intent = new Intent(app, IydReaderActivity.class).putExtra("id", shelveBook(app));
        IydReaderActivity reader = (IydReaderActivity) host.start(intent);
        host.run(Duration.ofMillis(200));
        return reader;
    }

    /** A tap in the middle of the page, which opens the reader's menu. */
    static void tapMiddle(ReaderView view) {
        // A lone ACTION_UP at the page's centre is enough for the reader to open its menu.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    static void click(android.app.Activity activity, String text) {
        AppHost.findByText(activity.getWindow().getDecorView(), text).performClick();
    }

    @Test
    public void opensBookTurnsPagesAndSavesPosition() throws Exception {
        ReaderView view = open().getReaderView();
        String first = view.getPageText();
        assertTrue(first, first.startsWith("第一章 山\n山中第0段"));

        assertTrue(view.pageForward());
        String second = view.getPageText();
        assertTrue(second, second.startsWith("山中第"));
        SaveBookmarkEvent last = saved.get(saved.size() - 1);
        assertEquals(0, last.type);
        // The position is "1:" plus the character offset of the page start in the book text. Eight
        // characters include the paragraph number and the 段 after it, so indexOf finds only that
        // paragraph.
        assertEquals("1:" + bookText().indexOf(second.substring(0, 8)), last.startPos);

        assertTrue(view.pageBack());
        assertEquals(first, view.getPageText());
    }

    @Test
    public void pageCacheStopsAtTheBooksEnds() throws Exception {
        IydReaderActivity reader = open();
        ReaderView view = reader.getReaderView();
        // The first page of the book has nothing before it.
        assertFalse(view.pageBack());

        reader.catalogMenu.jumpToChapter("2");
        assertEquals("第二章 水\n水边只有一段。\n", view.getPageText());
        // Chapter 2 fits one page, so the book's end is reached at once. Going back lands on
        // chapter 1's last page.
        assertFalse(view.pageForward());
        assertTrue(view.pageBack());
        assertTrue(view.getPageText().startsWith("山中第"));
    }

    @Test
    public void nightModeAndLayoutPresetAreStoredAndRestored() throws Exception {
        IydReaderActivity reader = open();
        // a 320 px wide screen takes the presets of the 320 to 479 bucket: font size 18
        assertEquals("18", reader.getReaderView().engineProperties.getProperty("crengine.font.size"));
        tapMiddle(reader.getReaderView());
        click(reader, "排版");
        // The "排版" preset sets the line height to 115%.
        assertEquals("line-height: 115%", reader.getReaderView().engineProperties.getProperty("styles.def.line-height"));
        click(reader, "夜间");
        assertEquals(0xFF161616, reader.getReaderView().getBackgroundColor());
        reader.finish();

        // Reopening the same book must restore night mode and its background.
        Intent intent = new Intent(host.app(), IydReaderActivity.class).putExtra("id", reader.getId());
        ReaderView reopened = ((IydReaderActivity) host.start(intent)).getReaderView();
        assertEquals(0xFF161616, reopened.getBackgroundColor());
        assertEquals("1", reopened.engineProperties.getProperty("crengine.night.mode"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void aWideScreenTakesItsOwnPresets() throws Exception {
        // 1080 px wide: the 1080 to 1439 bucket, whose presets set font size 59
        ReaderView view = open().getReaderView();
        assertEquals("59", view.engineProperties.getProperty("crengine.font.size"));
        // The xxhdpi bucket also sets its own page margins.
        assertEquals("145", view.engineProperties.getProperty("crengine.page.margin.top"));
        assertEquals("87", view.engineProperties.getProperty("crengine.page.margin.bottom"));
    }

    @Test
    public void theLauncherReopensTheLastBookAtItsSavedPage() throws Exception {
        IydReaderActivity reader = open();
        ReaderView view = reader.getReaderView();
        view.pageForward();
        view.pageForward();
        String page = view.getPageText();
        String location = saved.get(saved.size() - 1).startPos;
        // Saving runs on the app's own threads. The launcher test waits until the stored type-0
        // position matches the last page turned to.
        settle(host, () -> {
            BookMark position = (BookMark) ((IydVenusApp) host.app()).getDataManager().getData(DataType.BOOKMARK)
                    .querySingleData(new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = 0", reader.getId()));
            return position != null && location.equals(position.getSelectStartPos());
        });

        // the app is gone with the book open: the launcher opens it again where it was left
        host.start(host.launcherIntent());
        // Time for the main screen to open the reader again and lay out the saved page.
        host.run(Duration.ofSeconds(5));
        assertTrue(host.top() instanceof IydReaderActivity && host.top() != reader);
        assertEquals(page, ((IydReaderActivity) host.top()).getReaderView().getPageText());
    }

    @Test
    public void aGbkBookShowsItsTextAndAZipIsRefused() throws Exception {
        IydVenusApp app = (IydVenusApp) host.app();
        String text = "第一章 雪\n雪落无声，归人未归。\n";
        // GBK bytes must be decoded back into the same text.
        ReaderView view = openFromMain(shelve(app, "gbk.txt", text.getBytes("GBK"))).getReaderView();
        assertEquals(text, view.getPageText());

        java.io.ByteArrayOutputStream epub = new java.io.ByteArrayOutputStream();
        // A zip with an epub mimetype entry is refused: the reader finishes with a toast.
        try (ZipOutputStream zip = new ZipOutputStream(epub)) {
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes(StandardCharsets.UTF_8));
        }
        IydReaderActivity refused = openFromMain(shelve(app, "book.epub", epub.toByteArray()));
        assertTrue(refused.isFinishing());
        assertEquals("无法打开这本书", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCatalogueIsReadFromTheBooksFolder() throws Exception {
        IydVenusApp app = (IydVenusApp) host.app();
        // One byte is enough here: the text comes from the book's folder, not from this file.
        long id = shelve(app, "b1_dst.iydt", new byte[]{1});
        File folder = new File(BookPathUtils.getDirectoryForPath(new File(app.getFilesDir(), "b1_dst.iydt").getPath()));
        folder.mkdirs();
        java.nio.file.Files.write(new File(folder, "list.catalog").toPath(),
                "c1\t第一章 云\t2020-01-01 00:00:00\t1\nc2\t第二章 雨\t2020-01-02 00:00:00\t0\n".getBytes(StandardCharsets.UTF_8));
        java.nio.file.Files.write(new File(folder, "c1.txt").toPath(), "第一章 云\n云在山间。\n".getBytes(StandardCharsets.UTF_8));
        IydReaderActivity reader = openFromMain(id);
        assertEquals("第一章 云\n云在山间。\n", reader.getReaderView().getPageText());
        // Both chapters are listed, though only c1 has a text file.
        assertEquals(2, reader.getAllChapters().size());
    }

    @Test
    public void menuControlsChangeThePage() throws Exception {
        IydReaderActivity reader = open();
        ReaderView view = reader.getReaderView();
        String first = view.getPageText();
        tapMiddle(view);
        click(reader, "A+");
        // A+ raises the 320 px preset's 18 to 20.
        assertEquals("20", view.engineProperties.getProperty("crengine.font.size"));
        // bigger letters: less of the chapter on its first page
        assertTrue(first.startsWith(view.getPageText()) && view.getPageText().length() < first.length());

        click(reader, "下一章");
        assertTrue(view.getPageText().startsWith("第二章 水"));
        click(reader, "上一章");
        assertTrue(view.getPageText().startsWith("第一章 山"));
        SeekBar progress = (SeekBar) reader.findViewById(R.id.reader_menu_progress);
        progress.setProgress(50);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        PageInfo page = view.getBookmarkInternal();
        // At 50 the page lands at half the chapter's page count, rounded down.
        assertEquals(page.getChapterPageCount() / 2, page.pageIndex);

        // a colour tried, then kept as the custom background, which comes back with the book
        click(reader, "背景色");
        // "背景色" only tries the colour. "自定义背景" keeps it and sets the text colour to black.
        assertEquals(0xFFC0C0C0, view.getBackgroundColor());
        click(reader, "自定义背景");
        assertEquals("#000000", view.engineProperties.getProperty("font.color.default"));
        reader.finish();
        ReaderView reopened = ((IydReaderActivity) host.start(new Intent(host.app(), IydReaderActivity.class)
                .putExtra("id", reader.getId()))).getReaderView();
        assertEquals(0xFFC0C0C0, reopened.getBackgroundColor());
        // The font size from A+ is also kept with the book.
        assertEquals("20", reopened.engineProperties.getProperty("crengine.font.size"));
    }
}
