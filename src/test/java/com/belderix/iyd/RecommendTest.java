package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.belderix.iyd.ui.activity.RecommendBookActivity;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.CmRecommend.CMRecommendFragment;
import com.belderix.iydcore.event.book.BookDetailEvent;
import com.belderix.iydcore.event.download.LoadBookEvent;
import com.belderix.iydcore.event.recommend.CMRecommendHttpEvent;
import com.belderix.iydcore.webview.CustomWebviewActivity;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.event.GetNetBookShelfFragmentEvent;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.server.LocalServer;
import com.garlanor.reader.mamabidu.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.IydReaderActivity;

/** The recommended books screen (pages of six from the server's config) and the carrier's recommend prompt. */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Each test gets a fresh server folder, so a config written by one test is absent in the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private AppBus bus;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
        bus = new AppBus(host.app());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    /** Runs the app until done holds (the config is loaded from a background action), 2 s at most. */
    private void answered(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            host.run(Duration.ofMillis(100));
        }
    }

    @Test
    public void recommendedBooksShowInPagesAndOpenTheirDetail() throws Exception {
        // 7 books at six per page leave one on a second page, which must still get a page and a
        // dot.
        StringBuilder books = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            books.append(i == 1 ? "" : ",").append("{\"bookId\":\"b").append(i).append("\",\"bookName\":\"书").append(i).append("\",\"bookAuthor\":\"作者").append(i).append("\"}");
        }
        // The config's code "r2" is expected to be saved to the preferences.
        server.write("recommend/books", "{\"code\":\"r2\",\"books\":[" + books + "]}");
        Activity screen = host.start(new Intent(host.app(), RecommendBookActivity.class));
        LinearLayout dots = (LinearLayout) screen.findViewById(R.id.dots_layout);
        answered(() -> dots.getChildCount() > 0);
        // 7 books: two pages, a dot for each
        assertEquals(2, dots.getChildCount());
        assertEquals(2, ((ViewPager) screen.findViewById(R.id.recommend_viewpager)).getAdapter().getCount());
        String text = AppHost.visibleText(screen);
        // "作者6" is the last book of the first page and "书7" is on the second, so both pages must
        // hold text.
        assertTrue(text, text.contains("书1") && text.contains("作者6") && text.contains("书7"));
        assertEquals("r2", PrefUtils.getString(SPKey.SAVE_RECOMMEND_CODE, ""));

        ((View) AppHost.findByText(screen.getWindow().getDecorView(), "书2").getParent().getParent()).findViewById(R.id.start_read).performClick();
        assertEquals("b2", bus.seen.of(BookDetailEvent.class).get(0).bookId);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomWebviewActivity.class.getName(), detail.getComponent().getClassName());
        // The detail URL is the base plus the book id, for example BOOK_DETAIL_URL + "b2".
        assertEquals(NetConfig.BOOK_DETAIL_URL + "b2", detail.getStringExtra("url"));
    }

    @Test
    public void aLoadedBookOpensInTheReader() throws Exception {
        // The reader needs a real file at the book's path.
        java.io.File file = folder.newFile("book.txt");
        java.nio.file.Files.write(file.toPath(), "第一章 春\n".getBytes("UTF-8"));
        Book book = new Book();
        book.setBookId("b3");
        book.setFilePath(file.getPath());
        ((IydVenusApp) host.app()).getDataManager().getData(DataType.BOOK).insertData(book);
        host.start(new Intent(host.app(), RecommendBookActivity.class));
        LoadBookEvent loaded = new LoadBookEvent();
        loaded.tag = 1;
        loaded.index = 1;
        loaded.id = "b3";
        bus.post(loaded);
        host.run(Duration.ofMillis(500));
        assertTrue(host.top() instanceof IydReaderActivity);
        assertEquals((long) book.getId(), ((IydReaderActivity) host.top()).getId());
    }

    @Test
    public void noConfigShowsTheRetryView() throws Exception {
        // No recommend/books is written, so the server has no config to give.
        Activity screen = host.start(new Intent(host.app(), RecommendBookActivity.class));
        answered(() -> screen.findViewById(R.id.iydwebview_error_layout).getVisibility() == View.VISIBLE);
        // answered only waits, so the outcome is asserted here.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iydwebview_error_layout).getVisibility());
    }

    @Test
    public void confirmingTheRecommendPromptAsksForTheBook() {
        FragmentActivity main = (FragmentActivity) host.start(new Intent(host.app(), VenusActivity.class));
        CMRecommendFragment prompt = new CMRecommendFragment();
        Bundle args = new Bundle();
        args.putString("RecommentBookStr", "{\"bookId\":\"b9\",\"bookName\":\"书9\"}");
        args.putBoolean("IsHaveRecommentBook", true);
        prompt.setArguments(args);
        // commitNow builds the prompt's views before its text is read.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, prompt).commitNow();
        assertTrue(AppHost.visibleText(main).contains("这本书可以推荐给你的好友"));

        AppHost.findByText(main.getWindow().getDecorView(), "推荐").performClick();
        host.run(Duration.ofMillis(500));
        // Confirming closes the prompt, asks for the bookshelf once and requests the recommend for
        // b9.
        assertFalse(prompt.isAdded());
        assertEquals(1, bus.seen.of(GetNetBookShelfFragmentEvent.class).size());
        assertEquals("b9", bus.seen.of(CMRecommendHttpEvent.class).get(0).bookId);
    }
}
