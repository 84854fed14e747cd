package com.belderix.iyd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.bookshelf.BookDao;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iyddata.data.DataType;
import com.belderix.iyddata.data.IydBaseData;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import ui.IydReaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookFileFilterTest {

    private final AppHost host = new AppHost();

    private Intent view(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "text/plain");
        intent.setPackage(host.app().getPackageName());
        return intent;
    }

    private File book() throws Exception {
        // The file name is non-ASCII. The shelved book's name is expected to be this name without
        // ".txt".
        File file = new File(Environment.getExternalStorageDirectory(), "Download/夜航.txt");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("第一章");
        }
        return file;
    }

    @Test
    public void outsideBookFileGoesThroughTheSplashOntoTheShelfAndOpens() throws Exception {
        File file = book();
        // The filter activity finishes at once. Shelving and opening happen in what it starts.
        Activity filter = host.start(view(file));
        assertTrue(filter instanceof BookFileFilterActivity);
        assertTrue(filter.isFinishing());
        host.run(Duration.ofSeconds(5));
        IydBaseData books = ((IydVenusApp) host.app()).getDataManager().getData(DataType.BOOK);
        Book book = null;
        // This polls up to 500 × 20 ms = 10 s, since the book row may appear only after the looper
        // run.
        for (int i = 0; i < 500 && book == null; i++) {
            Thread.sleep(20);
            book = (Book) books.querySingleData(BookDao.Properties.FilePath.eq(file.getPath()));
        }
        assertNotNull(book);
        assertEquals("夜航", book.getBookName());
        // Up to 100 rounds, each a 20 ms sleep plus 100 ms of looper time, about 12 s at most.
        for (int i = 0; i < 100 && !(host.top() instanceof IydReaderActivity); i++) {
            Thread.sleep(20);
            host.run(Duration.ofMillis(100));
        }
        IydReaderActivity reader = (IydReaderActivity) host.top();
        assertEquals((long) book.getId(), reader.getId());
        // The page text ends in a newline even though the file has none.
        assertEquals("第一章\n", reader.getReaderView().getPageText());
    }

    @Test
    public void aBooksIydtFileOpensThatBookByItsId() throws Exception {
        opensB7From("{\"bookId\":\"b7\",\"bookName\":\"夜航\"}");
    }

    /** The .iydt file of that text, opened from the main screen, opens the shelved book b7 in the reader. */
    private void opensB7From(String iydtText) throws Exception {
        // The book is shelved with a path to a real file before any screen starts, so the .iydt
        // has something to resolve.
        Book book = new Book();
        book.setBookId("b7");
        book.setBookName("夜航");
        book.setFilePath(book().getPath());
        ((IydVenusApp) host.app()).getDataManager().getData(DataType.BOOK).insertData(book);
        File iydt = new File(Environment.getExternalStorageDirectory(), "Download/夜航.iydt");
        try (FileWriter w = new FileWriter(iydt)) {
            w.write(iydtText);
        }
        host.start(new Intent(host.app(), VenusActivity.class));
        // The view arrives while the main screen is already running.
        host.start(view(iydt));
        host.run(Duration.ofSeconds(1));
        assertTrue(host.top() instanceof IydReaderActivity);
        assertEquals((long) book.getId(), ((IydReaderActivity) host.top()).getId());
    }

    @Test
    public void aBookFileWithAJidiIdOpensThatBookByItsId() throws Exception {
        // An added jidiBookId must not stop the book being found by bookId.
        opensB7From("{\"bookId\":\"b7\",\"bookName\":\"夜航\",\"jidiBookId\":\"cm7\"}");
    }

    @Test
    public void runningMainScreenGetsTheFileDirectly() throws Exception {
        host.start(new Intent(host.app(), VenusActivity.class));
        Activity filter = host.start(view(book()));
        // With the main screen running, the filter hands the file straight to it with option
        // "BookFile".
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(VenusActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BookFile", next.getStringExtra("option"));
    }
}
