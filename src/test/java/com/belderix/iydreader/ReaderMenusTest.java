package com.belderix.iydreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import cn.velvinor.share.ShareReadActivity;

import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydbooknote.BookNoteStyleActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.bookshelf.BookMarkDao;
import com.belderix.iydcore.event.download.DownloadChapterEvent;
import com.belderix.iydcore.event.download.DownloadProgressEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydreader.menu.NoteEditActivity;
import com.belderix.iydreader.menu.NoteImpotSelActivity;
import com.belderix.iydreader.uireader.ReaderView;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.server.LocalServer;

import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import ui.IydReaderActivity;

@RunWith(RobolectricTestRunner.class)
public class ReaderMenusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private final IydVenusApp app = (IydVenusApp) host.app();
    private final List<DownloadChapterEvent> downloads = new ArrayList<DownloadChapterEvent>();

    public void onEvent(DownloadChapterEvent event) {
        downloads.add(event);
    }

    @After
    public void dropBus() throws Exception {
        ReaderTest.dropDefaultBus();
    }

    private IydReaderActivity open(long id) {
        IydReaderActivity reader = (IydReaderActivity) host.start(new Intent(app, IydReaderActivity.class).putExtra("id", id));
        host.run(Duration.ofMillis(200));
        return reader;
    }

    /** Runs the looper until the app's background actions have answered. */
    private void settle(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            host.run(Duration.ofMillis(100));
        }
    }

    @Test
    public void catalogueJumpsToAChapterAndDownloadsTheRest() throws Exception {
        app.getEventBus().register(this);
        IydReaderActivity reader = open(ReaderTest.shelveBook(app));
        ReaderTest.tapMiddle(reader.getReaderView());
        ReaderTest.click(reader, "目录");
        host.run(Duration.ofMillis(500));
        assertNotNull(AppHost.findByText(reader.getWindow().getDecorView(), "第一章 山"));

        reader.findViewById(R.id.chapter_download_btn).performClick();
        assertEquals("b1", downloads.get(0).bookId);
        assertEquals("2", downloads.get(0).chapterId);
        DownloadProgressEvent progress = new DownloadProgressEvent("b1", 1);
        progress.index = 1;
        progress.size = 4;
        app.getEventBus().post(progress);
        assertNotNull(AppHost.findByText(reader.getWindow().getDecorView(), "已下载25%"));
        assertTrue(reader.isDownloading());

        ListView list = (ListView) reader.findViewById(R.id.chapter_list);
        list.performItemClick(list, 1, 0);
        host.run(Duration.ofMillis(500));
        assertNull(reader.findViewById(R.id.chapter_list));
        assertTrue(reader.getReaderView().getPageText().startsWith("第二章 水"));
    }

    /** A long press on the first line of the page shown, and the dialog it brings. */
    private AlertDialog longPressFirstLine(ReaderView view) {
        float y = view.engineProperties.getInt("crengine.page.margin.top", 0) + 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        host.run(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private BookMark mark(long bookId, int type) {
        return (BookMark) app.getDataManager().getData(DataType.BOOKMARK)
                .querySingleData(new WhereCondition.StringCondition("BOOK_ID = ? AND TYPE = " + type, bookId));
    }

    @Test
    public void aBookmarkIsSavedFromTheMenuOnce() throws Exception {
        long bookId = ReaderTest.shelveBook(app);
        IydReaderActivity reader = open(bookId);
        ReaderTest.tapMiddle(reader.getReaderView());
        ReaderTest.click(reader, "书签");
        settle(() -> "已添加书签".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1:0", mark(bookId, 1).getSelectStartPos());
        assertEquals("第一章 山", mark(bookId, 1).getLabel());

        ReaderTest.click(reader, "书签");
        settle(() -> "书签已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("书签已存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoteIsMadeOnThePageItsRemarkEditedAndTheNotesExported() throws Exception {
        long bookId = ReaderTest.shelveBook(app);
        ReaderView view = open(bookId).getReaderView();
        AlertDialog dialog = longPressFirstLine(view);
        assertEquals("第一章 山", shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText("好句");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> mark(bookId, 2) != null);
        BookMark note = mark(bookId, 2);
        assertEquals("第一章 山", note.getContent());
        assertEquals("好句", note.getRemark());
        assertEquals("1:5", note.getSelectEndPos());

        // a tap on the noted text opens its remark
        float y = view.engineProperties.getInt("crengine.page.margin.top", 0) + 2;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
        settle(() -> host.top() instanceof NoteEditActivity);
        Activity edit = host.top();
        ((EditText) edit.findViewById(R.id.note_edit_edittext)).setText("好句，记下");
        ReaderTest.click(edit, "完成");
        host.run(Duration.ofMillis(300));
        assertTrue(host.top() instanceof IydReaderActivity);
        assertEquals("好句，记下", ((BookMark) app.getDataManager().getData(DataType.BOOKMARK)
                .querySingleData(BookMarkDao.Properties.Id.eq(note.getId()))).getRemark());

        IydReaderActivity reader = (IydReaderActivity) host.top();
        ReaderTest.tapMiddle(reader.getReaderView());
        ReaderTest.click(reader, "导出笔记");
        host.run(Duration.ofMillis(300));
        final Activity sel = host.top();
        assertTrue(sel instanceof NoteImpotSelActivity);
        ReaderTest.click(sel, "导出到本地");
        final String path = PathUtils.getRootPath() + "notebook/《山水》笔记.txt";
        settle(() -> AppHost.findByText(sel.getWindow().getDecorView(), path) != null);
        ReaderTest.click(sel, "确定");
        settle(sel::isFinishing);
        assertTrue(sel.isFinishing());
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertEquals("《山水》\n\n第一章 山\n第一章 山\n好句，记下\n", text);
    }

    @Test
    public void aNoteIsSharedFromThePage() throws Exception {
        long bookId = ReaderTest.shelveBook(app);
        AlertDialog dialog = longPressFirstLine(open(bookId).getReaderView());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle(() -> host.top() instanceof BookNoteStyleActivity);
        assertTrue(host.top() instanceof BookNoteStyleActivity);
        assertEquals((long) mark(bookId, 2).getId(), host.top().getIntent().getLongExtra("bookMarkId", -1));
    }

    @Test
    public void theBookIsSharedFromTheMenu() throws Exception {
        IydReaderActivity reader = open(ReaderTest.shelveBook(app));
        File incipit = new File(PathUtils.getBookDir() + "b1/incript.txt");
        incipit.getParentFile().mkdirs();
        Files.write(incipit.toPath(), "山中多风".getBytes(StandardCharsets.UTF_8));
        ReaderTest.tapMiddle(reader.getReaderView());
        ReaderTest.click(reader, "分享");
        settle(() -> host.top() instanceof ShareReadActivity);
        assertTrue(host.top() instanceof ShareReadActivity);
        assertTrue(host.top().getIntent().getStringExtra("QQ").contains("山中多风"));
    }

    @Test
    public void aBookFromAFileIsSharedFromTheMenu() throws Exception {
        File file = new File(app.getFilesDir(), "local.txt");
        Files.write(file.toPath(), ReaderTest.bookText().getBytes(StandardCharsets.UTF_8));
        Book book = new Book();
        book.setBookName("野渡");
        book.setFilePath(file.getPath());
        app.getDataManager().getData(DataType.BOOK).insertData(book);
        IydReaderActivity reader = open(book.getId());
        ReaderTest.tapMiddle(reader.getReaderView());
        ReaderTest.click(reader, "分享");
        settle(() -> host.top() instanceof ShareReadActivity);
        assertTrue(host.top().getIntent().getStringExtra("QQ").contains("\"title\":\"野渡"));
    }

    /** Without the book's incipit file its information comes from the server; none there says the network failed. */
    @Test
    public void aBookWithoutItsIncipitIsSharedWithTheServersInformation() throws Exception {
        LocalServer server = new LocalServer(folder.newFolder()).start();
        System.setProperty("iyd.server", server.url());
        try {
            IydReaderActivity reader = open(ReaderTest.shelveBook(app));
            ReaderTest.tapMiddle(reader.getReaderView());
            ReaderTest.click(reader, "分享");
            settle(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());

            server.write("book/b1.json", new JSONObject().put("bookName", "山水").put("bookAuthor", "Au").put("summary", "s")
                    .put("incipit", "山中多风").put("previewUrl", "http://img").put("starLevel", 4).toString());
            ReaderTest.click(reader, "分享");
            settle(() -> host.top() instanceof ShareReadActivity);
            assertTrue(host.top().getIntent().getStringExtra("QQ").contains("\"title\":\"山水\\n山中多风\""));
        } finally {
            server.stop();
            System.clearProperty("iyd.server");
        }
    }

    @Test
    public void listeningPanelChangesSpeedAndExits() throws Exception {
        IydReaderActivity reader = open(ReaderTest.shelveBook(app));
        ReaderTest.tapMiddle(reader.getReaderView());
        ReaderTest.click(reader, "听书");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(reader.getReaderView().getPageText(), speech.getLastSpokenText());

        ReaderTest.tapMiddle(reader.getReaderView());
        host.run(Duration.ofMillis(200));
        ReaderTest.click(reader, "快");
        assertEquals(6, (int) PrefUtils.get(SPKey.LISTEN_BOOK_SPEED, 5));
        reader.findViewById(R.id.listen_book_exit).performClick();
        host.run(Duration.ofMillis(200));
        assertNull(AppHost.findByText(reader.getWindow().getDecorView(), "退出听书"));
        assertTrue(speech.isShutdown());
    }

    @Test
    public void listeningPanelSpeakerSpeaksInItsVoice() throws Exception {
        for (String name : new String[] {"voice-c", "voice-a", "voice-b"}) {
            ShadowTextToSpeech.addVoice(new Voice(name, Locale.CHINA, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, null));
        }
        IydReaderActivity reader = open(ReaderTest.shelveBook(app));
        ReaderTest.tapMiddle(reader.getReaderView());
        ReaderTest.click(reader, "听书");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ReaderTest.tapMiddle(reader.getReaderView());
        host.run(Duration.ofMillis(200));
        reader.findViewById(R.id.baidusheng1).performClick();
        assertEquals("voice-b", speech.getCurrentVoice().getName());
    }

    @Test
    public void mainScreenOpensTheBookItIsAskedTo() throws Exception {
        long bookId = ReaderTest.shelveBook(app);
        host.start(new Intent(app, VenusActivity.class).putExtra("option", "open_book").putExtra("id", bookId));
        host.run(Duration.ofMillis(300));
        assertTrue(host.top() instanceof IydReaderActivity);
        assertEquals(bookId, (long) PrefUtils.get(SPKey.CRASH_BOOK_ID, -1L));
    }
}
