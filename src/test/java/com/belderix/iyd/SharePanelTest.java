package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import cn.velvinor.share.ShareReadActivity;

import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.share.ShareContent;
import com.belderix.iydcore.event.share.ShowShareEvent;
import com.belderix.iydtools.share.data.QQShareData;
import com.belderix.iydtools.share.data.QzoneShareData;
import com.belderix.iydtools.share.data.SinaShareData;
import com.belderix.iydtools.share.data.WeChatShareData;
import com.belderix.server.LocalServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The share panel, opened as the app opens it (ShowShareEvent over the screen asking), each
 * share's outcome reported to the share statistics of the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePanelTest {

    /**
     * Each test gets a fresh server folder, so the statistics file holds only this test's report.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    /** The main screen asks for the panel with a book note's share content, as BookNoteShareActivity does. */
    private Activity openPanel() {
        // The panel is asked for the way the app asks: by an event naming the screen that is
        // showing.
        AppBus bus = new AppBus(host.app());
        Activity screen = host.start(new Intent(host.app(), VenusActivity.class));
        ShareContent content = new ShareContent();
        String url = "http://book.example/1";
        // The grid positions the tests pick (0 for QQ, 4 for WeChat) come from the panel, not from
        // this add order.
        content.add(new SinaShareData("http://book.example/1.jpg", "简介", url, "书名"));
        content.add(new WeChatShareData("http://book.example/1.jpg", "简介", url, "书名"));
        content.add(new QzoneShareData("http://book.example/1.jpg", "简介", url, "书名"));
        content.add(new QQShareData("http://book.example/1.jpg", "简介", url, "书名"));
        // The book id is what the share statistics report as book_id.
        content.setSubject("book_note");
        content.setBookId("b1");
        bus.post(new ShowShareEvent(VenusActivity.class, content));
        // Idling lets the event be handled, so the screen starts the panel before its intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareReadActivity.class.getName(), open.getComponent().getClassName());
        // Starting the recorded intent runs the panel as a real activity.
        return host.start(open);
    }

    private void pick(Activity panel, int position) {
        GridView grid = (GridView) panel.findViewById(com.share.ui.res.R.id.share_type_gridview);
        // The clicked child's position doubles as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private JSONObject reported() throws Exception {
        // The report is sent in the background, so this waits up to 250 × 20 ms = 5 s. If nothing
        // arrives, trim fails on null.
        for (int i = 0; i < 250 && server.read("share/statistics") == null; i++) {
            Thread.sleep(20);
        }
        return new JSONObject(server.read("share/statistics").trim());
    }

    @Test
    public void qqShareFromPanelIsReported() throws Exception {
        Activity panel = openPanel();
        pick(panel, 0);
        ShadowActivity.IntentForResult qq = shadowOf(panel).getNextStartedActivityForResult();
        // The share link gets sourceid=QQ and the app id appended.
        assertTrue(qq.intent.getStringExtra("targetUrl").startsWith("http://book.example/1?sourceid=QQ&appid="));
        // QQ's success answer is RESULT_OK with an empty intent.
        shadowOf(panel).receiveResult(qq.intent, Activity.RESULT_OK, new Intent());

        assertTrue(shadowOf(panel).getResultIntent().getBooleanExtra("shareResult", false));
        assertTrue(panel.isFinishing());
        JSONObject report = reported();
        assertEquals("qq", report.getString("platform"));
        assertEquals("b1", report.getString("book_id"));
        assertEquals("1", report.getString("share_result"));
    }

    @Test
    public void failedWeChatShareClosesPanelAndIsReported() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // WeChat must be installed, or no share is sent to it.
        shadowOf(host.app().getPackageManager()).installPackage(wechat);
        Activity panel = openPanel();
        pick(panel, 4);
        assertEquals("com.tencent.mm", shadowOf(host.app()).getNextStartedActivity().getComponent().getPackageName());

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_SENT_FAILED;
        // The intent WeChat sends back carrying the failed response.
        host.start(ShareTest.fromWeChat(resp));
        shadowOf(Looper.getMainLooper()).idle();

        // The default is true, so a missing extra also fails.
        assertFalse(shadowOf(panel).getResultIntent().getBooleanExtra("shareResult", true));
        assertTrue(panel.isFinishing());
        JSONObject report = reported();
        assertEquals("wechat", report.getString("platform"));
        assertEquals("0", report.getString("share_result"));
    }

    @Test
    public void panelOpenedWithoutContentClosesQuietly() {
        // as Android runs a screen that finishes in onCreate: straight on to onDestroy
        ActivityController<ShareReadActivity> panel = Robolectric.buildActivity(ShareReadActivity.class,
                new Intent(host.app(), ShareReadActivity.class)).create();
        assertTrue(panel.get().isFinishing());
        // Destroying a panel that finished in onCreate must not throw.
        panel.destroy();
    }
}
