package com.belderix.iydbooknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydbooknote.util.StringFileWriter;
import com.belderix.iydbooknote.util.ZipUtils;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.dao.bookshelf.BookMarkDao;
import com.belderix.iydcore.event.open.OpenNoteEvent;
import com.belderix.iydcore.event.share.ShowShareEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookNoteTest {

    private final AppHost host = new AppHost();
    private final List<ShowShareEvent> shares = new ArrayList<ShowShareEvent>();

    private IydBaseData data(DataType type) {
        return ((IydVenusApp) host.app()).getDataManager().getData(type);
    }

    private Book book(String name) {
        Book book = new Book();
        book.setBookId("b-" + name);
        book.setBookName(name);
        book.setAuthor("作者" + name);
        data(DataType.BOOK).insertData(book);
        return book;
    }

    private BookMark note(Book book, String content, String remark, long time) {
        BookMark note = new BookMark();
        note.setBookId(book.getId());
        note.setType(2);
        note.setChapterName("第一章");
        note.setContent(content);
        note.setComment(remark);
        note.setCreateDate(new Date(time));
        data(DataType.BOOKMARK).insertData(note);
        return note;
    }

    /** Lets the bus's background work and the main looper run until done says so (5 s at most). */
    private void settle(BooleanSupplier done) throws InterruptedException {
        host.run(Duration.ofMillis(1200));
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            host.run(Duration.ofMillis(100));
        }
    }

    private void click(Activity activity, String text) {
        AppHost.findByText(activity.getWindow().getDecorView(), text).performClick();
    }

    private Activity openNotes() throws InterruptedException {
        host.start(new Intent(host.app(), VenusActivity.class));
        host.run(Duration.ofSeconds(1));
        ((IydVenusApp) host.app()).getEventBus().post(new OpenNoteEvent(VenusActivity.class));
        settle(() -> host.top() instanceof BookNoteListActivity
                && ((ListView) host.top().findViewById(R.id.note_ListView)).getAdapter() != null);
        return host.top();
    }

    @Test
    public void myNotesListsBooksWithNotesNewestFirst() throws Exception {
        Book older = book("旧书");
        Book newer = book("新书");
        note(older, "一句话", "想法", 1000L);
        note(newer, "另一句", null, 5000L);
        note(newer, "第三句", null, 3000L);
        BookMark bookmark = note(older, "书签", null, 9000L);
        bookmark.setType(1);
        data(DataType.BOOKMARK).updateData(bookmark);

        Activity list = openNotes();
        assertTrue(list instanceof BookNoteListActivity);
        String text = AppHost.visibleText(list);
        assertTrue(text, text.indexOf("新书") >= 0 && text.indexOf("新书") < text.indexOf("旧书"));
        assertTrue(text, text.contains("笔记：2") && text.contains("笔记：1"));
        assertFalse(text.contains("还没有笔记"));
    }

    @Test
    public void emptyNotesListSaysSo() throws Exception {
        Activity list = openNotes();
        assertTrue(list instanceof BookNoteListActivity);
        assertTrue(AppHost.visibleText(list).contains("还没有笔记"));
    }

    @Test
    public void editedRemarkIsStoredAndDeletingTheLastNoteDropsTheBook() throws Exception {
        Book book = book("一本书");
        BookMark mark = note(book, "原文", "旧想法", 1000L);
        Activity list = openNotes();
        ListView listView = list.findViewById(R.id.note_ListView);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        settle(() -> AppHost.visibleText(host.top()).contains("旧想法"));
        Activity notes = host.top();
        assertTrue(notes instanceof NewBookNoteActivity);
        assertTrue(AppHost.visibleText(notes).contains("旧想法"));

        click(notes, "编辑");
        settle(() -> host.top() instanceof BookNoteEditActivity);
        Activity edit = host.top();
        assertTrue(edit instanceof BookNoteEditActivity);
        ((EditText) edit.findViewById(R.id.note_edit_edittext)).setText("新想法");
        click(edit, "确定");
        shadowOf(notes).receiveResult(shadowOf(notes).getNextStartedActivityForResult().intent,
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        settle(() -> "新想法".equals(((BookMark) data(DataType.BOOKMARK).querySingleData(
                BookMarkDao.Properties.Id.eq(mark.getId()))).getRemark()));
        BookMark stored = (BookMark) data(DataType.BOOKMARK).querySingleData(BookMarkDao.Properties.Id.eq(mark.getId()));
        assertEquals("新想法", stored.getRemark());
        assertTrue(AppHost.visibleText(notes).contains("新想法"));

        click(notes, "删除");
        settle(() -> notes.isFinishing());
        assertNull(data(DataType.BOOKMARK).querySingleData(BookMarkDao.Properties.Id.eq(mark.getId())));
        assertTrue(notes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(notes).getResultCode());
        assertEquals(0, shadowOf(notes).getResultIntent().getIntExtra("position", -1));
    }

    public void onEvent(ShowShareEvent event) {
        shares.add(event);
    }

    @Test
    public void noteSharedAsAnImageFromTheChosenTemplate() throws Exception {
        Book book = book("分享书");
        BookMark mark = note(book, "值得分享的一句", null, 1000L);
        ((IydVenusApp) host.app()).getEventBus().register(this);

        Intent intent = new Intent(host.app(), BookNoteStyleActivity.class);
        intent.putExtra("id", book.getId().longValue());
        intent.putExtra("bookMarkId", mark.getId().longValue());
        Activity style = host.start(intent);
        settle(() -> AppHost.visibleText(style).contains("值得分享的一句"));
        String text = AppHost.visibleText(style);
        assertTrue(text, text.contains("分享书") && text.contains("值得分享的一句"));
        // a note without remark shows no remark block on the template
        assertEquals(View.GONE, style.findViewById(R.id.booknote).getVisibility());

        click(style, "分享");
        File image = new File(PathUtils.getImageDir() + "note_" + mark.getId() + ".png");
        settle(() -> !shares.isEmpty());
        assertTrue(image.length() > 0);
        // the bus is one per process, so earlier tests' apps may answer as well
        assertFalse(shares.isEmpty());
        ShowShareEvent share = shares.get(shares.size() - 1);
        assertEquals(BookNoteShareActivity.class, share.activityClass);
        assertEquals(5, share.shareContent.shareDataList.size());
        assertEquals(image.getPath(), share.shareContent.shareDataList.get(0).getImgUrl());
        ((IydVenusApp) host.app()).getEventBus().unregister(this);
    }

    /** Holds the bus's one background thread, and so every background load queued after it. */
    public void onEventBackgroundThread(CountDownLatch slowDatabase) throws InterruptedException {
        slowDatabase.await();
    }

    @Test
    public void noteLoadedSlowlyStillFillsTheStylePages() throws Exception {
        Book book = book("慢书");
        BookMark mark = note(book, "慢慢读到的一句", null, 1000L);
        CountDownLatch slowDatabase = new CountDownLatch(1);
        ((IydVenusApp) host.app()).getEventBus().register(this);
        ((IydVenusApp) host.app()).getEventBus().post(slowDatabase);

        Intent intent = new Intent(host.app(), BookNoteStyleActivity.class);
        intent.putExtra("id", book.getId().longValue());
        intent.putExtra("bookMarkId", mark.getId().longValue());
        Activity style;
        try {
            style = host.start(intent);
            // the note's load answers only after more than a second on the screen's clock
            host.run(Duration.ofMillis(1500));
        } finally {
            slowDatabase.countDown();
        }
        settle(() -> AppHost.visibleText(style).contains("慢慢读到的一句"));
        String text = AppHost.visibleText(style);
        assertTrue(text, text.contains("慢书") && text.contains("慢慢读到的一句"));
        ((IydVenusApp) host.app()).getEventBus().unregister(this);
    }

    @Test
    public void textWrittenToAFileAndAZipUnpacked() throws Exception {
        File dir = Files.createTempDirectory("notes").toFile();
        String txt = dir + "/out/note.txt";
        assertTrue(StringFileWriter.writeToFile("笔记内容", txt, false));
        assertEquals("笔记内容", new String(Files.readAllBytes(new File(txt).toPath()), StandardCharsets.UTF_8));
        assertFalse(StringFileWriter.writeToFile("", txt, false));

        File zip = new File(dir, "a.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("sub/a.txt"));
            out.write("abc".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        assertTrue(ZipUtils.unzip(zip.getPath(), dir + "/unz"));
        assertEquals("abc", new String(Files.readAllBytes(new File(dir, "unz/sub/a.txt").toPath()), StandardCharsets.UTF_8));

        File evil = new File(dir, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
            out.closeEntry();
        }
        assertFalse(ZipUtils.unzip(evil.getPath(), dir + "/unz2"));
        assertFalse(new File(dir, "escaped.txt").exists());
    }
}
