package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.bookshelf.BookMark;
import com.belderix.iydcore.event.book.SaveChapterEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.bookdata.BookInfo;
import com.belderix.iydtools.bookdata.BookJson;
import com.belderix.iydtools.bookdata.ChapterInfo;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app runs without a local server. Jobs run when their events are posted on the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedDataJobsTest {

    private final IydVenusApp app = (IydVenusApp) RuntimeEnvironment.getApplication();
    private final AppBus appBus = new AppBus(app);

    @Test
    public void chapterListIsWrittenToTheBookCache() throws Exception {
        BookInfo info = new BookInfo();
        info.bookId = "b9";
        for (String id : new String[]{"c1", "c2"}) {
            ChapterInfo chapter = new ChapterInfo();
            chapter.chapterId = id;
            info.chapters.add(chapter);
        }
        // The file is read straight after this, so the save must be finished when post returns.
        appBus.post(new SaveChapterEvent(info));

        File file = new File(PathUtils.getBookCacheRoot() + ".book/b9/chapterList");
        BookInfo read = BookJson.fromJson(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals("b9", read.bookId);
        assertEquals("c2", read.chapters.get(1).chapterId);
        // The list must be complete, with no "tmp" file left in the book's folder.
        assertFalse(new File(file.getParent(), "tmp").exists());
    }

    /**
     * Builds a database where an older install kept it. The handle is returned already closed.
     */
    private SQLiteDatabase oldDb(String name, String... sql) {
        app.getDatabasePath(name).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        for (String s : sql) {
            db.execSQL(s);
        }
        db.close();
        return db;
    }

    @Test
    public void oldInstallIsMigratedWhenTheAppStarts() {
        PrefUtils.putString(SPKey.USER_ID, "u58");
        // b1 is kept. b2 is serialized with a cm id. b3 is serialized without a cm row, and b4
        // belongs to another user. Only b1 and b2 are expected to survive.
        oldDb("bookcity",
                "create table mybooks (userid, bookid, bookname, bookauthor, bookstatus, url, date, icon)",
                "insert into mybooks values ('u58', 'b1', 'One', 'Au', '0', '', 1000, 'http://x/c.jpg')",
                "insert into mybooks values ('u58', 'b2', 'Serial', 'Au', 'CM_SERIALIZED', '', 2000, '')",
                "insert into mybooks values ('u58', 'b3', 'No cm id', 'Au', 'CM_SERIALIZED', '', 3000, '')",
                "insert into mybooks values ('u7', 'b4', 'Not hers', 'Au', '0', '', 4000, '')",
                "create table cmreaderList (userid, bookId, cmBookId)",
                "insert into cmreaderList values ('u58', 'b2', 'cm2')");
        // The database name carries the user id. Only the type 2 mark on a migrated book is
        // expected to survive; type 7 and the mark on b9, which has no book, are not.
        oldDb("u58webreader.db",
                "create table web_bookmark (book_id, chapter_id, chapter_name, _type, _lable, _note, selectstartpos, selectendpos)",
                "insert into web_bookmark values ('b1', 'c1', 'Ch 1', 2, 'words', 'mine', 3, 8)",
                "insert into web_bookmark values ('b1', 'c1', 'Ch 1', 7, 'odd type', '', 3, 8)",
                "insert into web_bookmark values ('b9', 'c1', 'Ch 1', 1, 'no book', '', 3, 8)");
        // The old login flag and subscription end are expected to carry over into PrefUtils.
        app.getSharedPreferences("iyd", 0).edit().putBoolean("login_isu58", true)
                .putLong("u58SubscriptionEnd", 99L).commit();

        AppHost host = new AppHost();
        host.start(host.launcherIntent());
        // Five seconds of app time lets the start-up migration finish before anything is checked.
        host.run(Duration.ofSeconds(5));
        assertTrue(host.top() instanceof VenusActivity);

        List<Book> books = app.getDataManager().getData(DataType.BOOK).queryData();
        assertEquals(2, books.size());
        assertEquals("b1", books.get(0).getBookId());
        assertEquals("cm2", books.get(1).getCmBookId());
        List<BookMark> marks = app.getDataManager().getData(DataType.BOOKMARK).queryData();
        assertEquals(1, marks.size());
        assertEquals("b1", marks.get(0).getBook().getBookId());
        // The end position comes back as the string "8".
        assertEquals("8", marks.get(0).getSelectEndPos());
        assertTrue(PrefUtils.getBoolean(SPKey.INIT_58BOOK, false));
        assertTrue(PrefUtils.getBoolean(SPKey.IS_LOGIN_USER, false));
        assertEquals(99L, PrefUtils.getLong("u58SubscriptionEnd", 0));
    }
}
