package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.event.login.LoginEvent;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydcore.webview.IydWebView;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's tab pages: the male/female book city, the web tabs and the "Mine" rows. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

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

    /**
     * Each call starts a new main screen on that tab. It runs 300 ms so the tab's page has started
     * loading.
     */
    private Activity tab(int index) {
        Activity main = host.start(new Intent(host.app(), VenusActivity.class).putExtra("option", "software").putExtra("tab", index));
        host.run(java.time.Duration.ofMillis(300));
        return main;
    }

    /**
     * Only a shown IydWebView counts, so the hidden pages of other tabs are skipped. The search is
     * depth-first in child order.
     */
    private static IydWebView page(View view) {
        if (view instanceof IydWebView && view.isShown()) {
            return (IydWebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                IydWebView found = page(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The URL last loaded into the visible page.
     */
    private static Uri loaded(Activity main) {
        return Uri.parse(shadowOf(page(main.getWindow().getDecorView())).getLastLoadedUrl());
    }

    @Test
    public void originalTabSwitchesBetweenMaleAndFemaleBookCity() {
        // this build's channel starts on the female book city
        Activity main = tab(2);
        assertEquals("/bookcity/female", loaded(main).getPath());
        assertEquals("1", loaded(main).getQueryParameter("sid"));

        AppHost.findByText(main.getWindow().getDecorView(), "男频").performClick();
        assertEquals("/bookcity/male", loaded(main).getPath());
        // Picking 男频 stores 1 as the channel, which the next main screen starts from.
        assertEquals(1, PrefUtils.getInt(SPKey.ENTRY_BOY_GIRL_CHANNEL, 0));

        // the channel picked is where the page starts next time
        assertEquals("/bookcity/male", loaded(tab(2)).getPath());
    }

    @Test
    public void categoryTabIsItsWebPageAndKnowledgeTabItsList() {
        assertEquals("/category", loaded(tab(3)).getPath());
        // The knowledge tab is the native list; its 最新 tab is showing.
        assertTrue(AppHost.visibleText(tab(5)).contains("最新"));
    }

    @Test
    public void mineRowsAreBuiltFromTheServersConfig() throws Exception {
        // Set before the tab opens, because the mine rows show it.
        PrefUtils.putString(SPKey.USER_SUBTEXT, "会员八折");
        // The blocks are listed out of order (orderNum 2, 1, 3) so that the sorting is tested.
        // Each row's title comes from title or, failing that, sortName.
        server.write("mine/config", "["
                + "{\"block\":{\"blockId\":2,\"orderNum\":2,\"type\":\"Activity\",\"style\":\"wode_qiandao\"},"
                + "\"blockProperty\":{\"sorts\":[{\"sortId\":7,\"title\":\"签到\",\"properties\":{\"activityUrl\":\"" + server.url() + "/sign?a=1\",\"activityUrlType\":\"url\"}}]}},"
                + "{\"block\":{\"blockId\":1,\"orderNum\":1,\"type\":\"MyPageObj\",\"style\":\"my_frame_style\"},"
                + "\"blockProperty\":{\"sorts\":[{\"sortId\":3,\"sortName\":\"会员\",\"properties\":{\"myPageId\":127,\"myPageUrlType\":\"url\",\"myPageUrl\":\"" + server.url() + "/member\"}},"
                + "{\"sortId\":4,\"title\":\"积分\",\"properties\":{\"myPageId\":124,\"myPageUrlType\":\"url\",\"myPageUrl\":\"" + server.url() + "/integral\"}}]}},"
                + "{\"block\":{\"blockId\":3,\"orderNum\":3,\"type\":\"UrlBlockObj\",\"style\":\"wode_ad\"},"
                + "\"blockProperty\":{\"sorts\":[{\"sortId\":9,\"title\":\"活动\",\"properties\":{\"thirdInfo\":\"新\",\"linkUrl\":\"" + server.url() + "/ad\"}}]}}]");
        Activity main = tab(4);
        View root = main.getWindow().getDecorView();
        String text = AppHost.visibleText(main);
        // blocks go by their orderNum, the highest first
        assertTrue(text, text.indexOf("活动") < text.indexOf("签到") && text.indexOf("签到") < text.indexOf("会员") && text.indexOf("会员") < text.indexOf("积分"));
        assertTrue(text.contains("会员八折"));

        ((View) AppHost.findByText(root, "签到").getParent().getParent()).performClick();
        // The URL already has a query, so the sortId is joined with "&". The click lands on the
        // text's grandparent, which is the row.
        assertEquals(server.url() + "/sign?a=1&sortId=7", bus.seen.of(OpenUrlEvent.class).get(0).url);

        // the integral page asks for a login first, and comes back to the page after it
        ((View) AppHost.findByText(root, "积分").getParent().getParent()).performClick();
        assertEquals(server.url() + "/integral", bus.seen.of(LoginEvent.class).get(0).redirectUrl);
        // Opening the integral row clears its dot. The default of true means false was actually
        // written.
        assertFalse(PrefUtils.getBoolean(SPKey.MINE_INTEGRAL_DOT, true));

        ((View) AppHost.findByText(root, "活动").getParent().getParent()).performClick();
        // Index 1 because the 签到 click posted the first OpenUrlEvent. The 积分 click posted a
        // LoginEvent instead.
        assertEquals(server.url() + "/ad", bus.seen.of(OpenUrlEvent.class).get(1).url);
    }

    @Test
    public void bookCityTabLoadsAgainOnANewMainScreen() {
        Activity first = tab(1);
        assertEquals("/bookcity", loaded(first).getPath());
        // the main screen opened again later is a new one; the book city's URL is still the one kept
        Activity second = tab(1);
        assertTrue(second != first);
        assertEquals("/bookcity", loaded(second).getPath());
    }
}
