package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.velvinor.comment.BookCommentActivity;
import cn.velvinor.comment.CommentActivity;

import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.event.comment.CommentEvent;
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
import org.robolectric.shadows.ShadowToast;

/** A comment request goes to its screen, started by the screen that asked; the comment reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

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
        // The main screen is started first because each CommentEvent names it as the screen that
        // asks.
        host.start(new Intent(host.app(), VenusActivity.class));
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    /**
     * Types into the comment screen on top, presses send, then runs 300 ms for the request.
     */
    private Activity write(String text) {
        Activity screen = host.top();
        ((EditText) screen.findViewById(R.id.comment_input)).setText(text);
        screen.findViewById(R.id.comment_send).performClick();
        host.run(Duration.ofMillis(300));
        return screen;
    }

    @Test
    public void chapterCommentOpensTheBookCommentScreenAndIsSent() throws Exception {
        CommentEvent.ShareData book = new CommentEvent.ShareData();
        // Tag 1 with "chapterComment" opens the book comment screen with ref read_comment.
        book.tag = 1;
        book.id = "b7";
        book.chapterId = "c3";
        book.bookName = "三体";
        book.title = "评论《三体》";
        bus.post(new CommentEvent(VenusActivity.class.getName(), "chapterComment", book));
        host.run(Duration.ofMillis(300));
        assertTrue(host.top() instanceof BookCommentActivity);
        assertEquals("read_comment", host.top().getIntent().getStringExtra("ref"));
        assertTrue(AppHost.visibleText(host.top()).contains("评论《三体》"));

        // The screen finishes after sending; the server keeps the comment under comments/<book id>
        // with its chapter id.
        assertTrue(write("好看").isFinishing());
        String kept = server.read("comments/b7");
        assertTrue(kept, kept.contains("\"content\":\"好看\"") && kept.contains("\"chapterId\":\"c3\""));
    }

    @Test
    public void pageCommentIsSentToThePagesCommentUrl() throws Exception {
        CommentEvent.CommentData page = new CommentEvent.CommentData();
        page.id = "k1";
        page.title = "知识库";
        // commentUrl points at the local server, which stores the comment under comments/<id>.
        page.commentUrl = server.url() + "/comment";
        bus.post(new CommentEvent(VenusActivity.class.getName(), page));
        host.run(Duration.ofMillis(300));
        assertTrue(host.top() instanceof CommentActivity);
        assertEquals("zhiku_comment", host.top().getIntent().getStringExtra("ref"));

        write("有用");
        assertTrue(server.read("comments/k1").contains("有用"));
    }

    @Test
    public void aBookNotFoundGivesTheFailureToast() {
        // An empty ShareData carries no book id: only the failure toast shows and the main screen
        // stays on top.
        bus.post(new CommentEvent(VenusActivity.class.getName(), "bookComment", new CommentEvent.ShareData()));
        host.run(Duration.ofMillis(300));
        assertTrue(host.top() instanceof VenusActivity);
        assertEquals("评论失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
