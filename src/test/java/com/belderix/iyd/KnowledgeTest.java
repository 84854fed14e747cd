package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.velvinor.knowledge.KnowledgeActivity;

import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.event.web.knowledge.ShowSoftwareEvent;
import com.belderix.server.LocalServer;
import com.belderix.webview.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The knowledge library: its tabs, pulled down to refresh and up for more, from the server's lists. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeTest {

    /**
     * Each test gets a fresh folder; the local server keeps its files under it, so nothing written
     * by one test reaches the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private AppBus bus;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(folder.newFolder("server")).start();
        // The app reads the server address from this property. It is cleared in tearDown so that
        // no later test class talks to a stopped server.
        System.setProperty("iyd.server", server.url());
        bus = new AppBus(host.app());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    /**
     * Polls at most 100 times. Each round sleeps 20 ms of real time for the server threads, then
     * advances the host by 100 ms, so the limit is about 2 s real and 10 s app time. It never
     * fails by itself; the assertion after it reports a timeout.
     */
    private void answered(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            host.run(Duration.ofMillis(100));
        }
    }

    /**
     * Builds comma-joined JSON objects for numbers from to to, both inclusive, with no brackets,
     * so callers can wrap them or join two runs. For example, items("k", "知识", 1, 2) gives ids k1
     * and k2 with titles 知识1 and 知识2. A from greater than to gives "".
     */
    private static String items(String id, String title, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i <= to; i++) {
            sb.append(sb.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append(i).append("\",\"title\":\"").append(title).append(i).append("\"}");
        }
        return sb.toString();
    }

    /** Pulls the list by 200 px from y, down (dy > 0) or up. */
    private static void pull(View list, float y, float dy) {
        // Down, two moves (half way, then the full distance) and up, 10 ms apart at x = 100, so
        // the list sees a drag rather than a tap.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, y + dy / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, y + dy, 0));
    }

    /** The rows the list holds (its header and footer are the pull indicators). */
    private static int rows(ListView rows) {
        // Row positions therefore start at 1, so getItemAtPosition(1) is the first item.
        return rows.getCount() - 2;
    }

    @Test
    public void tabsRefreshAndLoadMore() throws Exception {
        server.write("knowledge/latest.json", "[" + items("k", "知识", 1, 12) + "]");
        server.write("knowledge/hot.json", "[" + items("h", "精华知识", 1, 1) + "]");
        host.start(new Intent(host.app(), VenusActivity.class));
        // a page's "entry_knowledge" opens the library over it
        bus.post(new ShowSoftwareEvent(VenusActivity.class));
        answered(() -> host.top() instanceof KnowledgeActivity);
        Activity screen = host.top();
        View list = screen.findViewById(R.id.knowledge_list_view);
        // The pull view wraps the ListView as its first child.
        ListView rows = (ListView) ((android.view.ViewGroup) list).getChildAt(0);
        answered(() -> rows(rows) > 0);
        // The server holds 12 items, but the first page shows only 10 of them.
        assertEquals(10, rows(rows));
        assertTrue(AppHost.visibleText(screen).contains("知识1"));
        assertEquals(View.GONE, screen.findViewById(R.id.loading_layout).getVisibility());

        // two new items on the server: a pull down shows them and says so
        server.write("knowledge/latest.json", "[" + items("n", "新知识", 1, 2) + "," + items("k", "知识", 1, 12) + "]");
        pull(list, 150, 200);
        TextView tip = (TextView) screen.findViewById(R.id.update_tip_text_view);
        answered(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals("为你更新了2条知识", tip.getText().toString());
        assertEquals("新知识1", rows.getItemAtPosition(1));

        // at the end, a pull up brings the next page
        rows.setSelection(rows.getCount() - 2);
        // The selection made above is the last item, since the footer sits at count - 1. Running
        // 200 ms lets the list settle at its end so that the pull up counts as loading more.
        host.run(Duration.ofMillis(200));
        pull(list, 300, -200);
        answered(() -> rows(rows) > 10);
        // 14 = the 2 new items + the 12 old ones. The last old item is at position 14 because
        // position 0 is the header.
        assertEquals(14, rows(rows));
        assertEquals("知识12", rows.getItemAtPosition(14));

        AppHost.findByText(screen.getWindow().getDecorView(), "精华").performClick();
        answered(() -> rows(rows) > 0);
        assertEquals(1, rows(rows));
        assertEquals("精华知识1", rows.getItemAtPosition(1));

        screen.findViewById(R.id.iyd_custom_back_image_btn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyTabShowsItsTipAndFailedLoadKeepsLoading() throws Exception {
        Activity screen = host.start(new Intent(host.app(), KnowledgeActivity.class));
        AppHost.findByText(screen.getWindow().getDecorView(), "关注").performClick();
        View tipNull = screen.findViewById(R.id.tip_null_layout);
        answered(() -> tipNull.getVisibility() == View.VISIBLE);
        assertTrue(AppHost.visibleText(screen).contains("你还没有关注任何知识"));
        assertEquals(View.GONE, screen.findViewById(R.id.knowledge_list_view).getVisibility());

        // With the server gone, the 收藏 tab's load fails. The screen keeps showing loading, not the
        // list or the empty tip.
        server.stop();
        AppHost.findByText(screen.getWindow().getDecorView(), "收藏").performClick();
        host.run(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.knowledge_list_view).getVisibility());
        assertEquals(View.GONE, tipNull.getVisibility());
    }
}
