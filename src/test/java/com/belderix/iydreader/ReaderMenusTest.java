package com.belderix.iydreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.ListView;

import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.bookshelf.BookMarkDao;
import com.belderix.iydcore.event.download.DownloadChapterEvent;
import com.belderix.iydcore.event.download.DownloadProgressEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydreader.menu.NoteEditActivity;
import com.belderix.iydreader.menu.NoteImpotSelActivity;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import ui.IydReaderActivity;

@RunWith(RobolectricTestRunner.class)
public class ReaderMenusTest {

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

    private long note(long bookId) {
        BookMark note = new BookMark();
        note.setBookId(bookId);
        note.setType(2);
        note.setChapterName("第一章 山");
        note.setContent("风过林梢");
        note.setComment("好句");
        app.getDataManager().getData(DataType.BOOKMARK).insertData(note);
        return note.getId();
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

    @Test
    public void notesRemarkIsEditedAndNotesAreExportedToText() throws Exception {
        long bookId = ReaderTest.shelveBook(app);
        long noteId = note(bookId);
        Activity edit = host.start(new Intent(app, NoteEditActivity.class).putExtra("bookmarkId", noteId)
                .putExtra("content", "风过林梢").putExtra("remark", "好句"));
        ((EditText) edit.findViewById(R.id.note_edit_edittext)).setText("好句，记下");
        ReaderTest.click(edit, "完成");
        host.run(Duration.ofMillis(300));
        assertTrue(host.top() instanceof IydReaderActivity);
        assertEquals("好句，记下", ((BookMark) app.getDataManager().getData(DataType.BOOKMARK)
                .querySingleData(BookMarkDao.Properties.Id.eq(noteId))).getRemark());

        final Activity sel = host.start(new Intent(app, NoteImpotSelActivity.class).putExtra("id", bookId));
        ReaderTest.click(sel, "导出到本地");
        final String path = PathUtils.getRootPath() + "notebook/《山水》笔记.txt";
        settle(() -> AppHost.findByText(sel.getWindow().getDecorView(), path) != null);
        assertNotNull(AppHost.findByText(sel.getWindow().getDecorView(), path));
        ReaderTest.click(sel, "确定");
        settle(sel::isFinishing);
        assertTrue(sel.isFinishing());
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        assertEquals("《山水》\n\n第一章 山\n风过林梢\n好句，记下\n", text);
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
    public void mainScreenOpensTheBookItIsAskedTo() throws Exception {
        long bookId = ReaderTest.shelveBook(app);
        host.start(new Intent(app, VenusActivity.class).putExtra("option", "open_book").putExtra("id", bookId));
        host.run(Duration.ofMillis(300));
        assertTrue(host.top() instanceof IydReaderActivity);
        assertEquals(bookId, (long) PrefUtils.get(SPKey.CRASH_BOOK_ID, -1L));
    }
}
