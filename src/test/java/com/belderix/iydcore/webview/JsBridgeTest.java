package com.belderix.iydcore.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.velvinor.comment.BookCommentActivity;
import cn.velvinor.comment.CommentActivity;
import cn.velvinor.share.ShareReadActivity;

import com.belderix.iyd.AppBus;
import com.belderix.iyd.AppHost;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.SettingActivity;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.dao.share.CommentShareInfo;
import com.belderix.iydcore.event.bookcity.CollectBookEvent;
import com.belderix.iydcore.event.login.LoginEvent;
import com.belderix.iydcore.event.share.ShareEvent;
import com.belderix.iydcore.event.w.LoginResultEvent;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydpay.paymgr.core.IydGooglePayActivity;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.event.DownloadFileEvent;
import com.belderix.server.LocalServer;
import com.velvinor.amusement.ui.AmusementCenterActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's book city tab and the page's calls to the app: each call is made as the
 * WebView makes it, on the object the page sees as IydJsBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private AppBus bus;
    private LocalServer server;
    private Activity main;
    private IydWebView page;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
        server.write("pages/bookcity.html", "<html><body>书城首页</body></html>");
        bus = new AppBus(host.app());
        // The "software" option with tab 1 opens the main screen on the book city, whose page is a
        // web view.
        main = host.start(new Intent(host.app(), VenusActivity.class).putExtra("option", "software").putExtra("tab", 1));
        page = find((ViewGroup) main.getWindow().getDecorView());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    /**
     * Depth-first; returns the first IydWebView found, or null when there is none.
     */
    private static IydWebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof IydWebView) {
                return (IydWebView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    private void call(String json) {
        call(page, json);
    }

    private void call(IydWebView view, String json) {
        ((IydWebView.Bridge) shadowOf(view).getJavascriptInterface(IydWebView.JS_BRIDGE)).callNative(json);
        // Runs what the bridge posted to the main looper, so effects can be asserted right after
        // call().
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookCityTabShowsItsPageFromTheServer() throws Exception {
        assertTrue(page.isShown());
        assertTrue(AppHost.visibleText(main).contains("书城"));
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("/bookcity", loaded.getPath());
        // The page is loaded with the stored user id, and with "" when none is stored.
        assertEquals(PrefUtils.getString(SPKey.USER_ID, ""), loaded.getQueryParameter("userId"));
        // Fetching the same path and query from the server shows the loaded URL is one the server
        // answers.
        try (InputStream in = new URL(server.url() + loaded.getPath() + "?" + loaded.getQuery()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("书城首页"));
        }
    }

    @Test
    public void navigationOpensThePageAskedFor() {
        call("{\"apiName\":\"viewTo\",\"params\":{\"screenId\":\"normal\",\"url\":\"" + server.url() + "/bookcity/rank\",\"title\":\"排行\",\"ref\":\"city\"}}");
        OpenUrlEvent open = bus.seen.of(OpenUrlEvent.class).get(0);
        assertEquals(server.url() + "/bookcity/rank", open.url);
        assertEquals("city", open.ref);
        assertTrue(open.showTitleButton);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomWebviewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(server.url() + "/bookcity/rank", opened.getStringExtra("url"));

        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"popup_window_webview\",\"url\":\"" + server.url() + "/bookcity/pop\",\"postData\":\"a=1\"}}");
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomPopWebviewActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(server.url() + "/bookcity/pop", popup.getStringExtra("url"));
        // The popup is given the URL of the page that opened it, so it can refresh that page
        // later.
        assertEquals(page.getUrl(), popup.getStringExtra("parentUrl"));

        // a book's details: the page's own URL, with its extra parameters
        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"web_bookbrief\",\"bookid\":\"b7\",\"bookname\":\"书\",\"url\":\"" + server.url() + "/book/b7\",\"extraParam\":{\"from\":\"city\"}}}");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomWebviewActivity.class.getName(), detail.getComponent().getClassName());
        // extraParam entries are added to the page's URL as a query, so {"from":"city"} becomes
        // ?from=city.
        assertEquals(server.url() + "/book/b7?from=city", detail.getStringExtra("url"));
    }

    @Test
    public void collectPostsTheEventTheCollectActionTakes() {
        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"collect_book\",\"data\":{\"book_id\":\"b7\",\"jidiBookId\":\"cm7\",\"source\":\"city\",\"is_finish\":1}}}");
        CollectBookEvent collect = bus.seen.of(CollectBookEvent.class).get(0);
        assertTrue(collect.isValid());
        assertEquals("b7", collect.getBookId());
        assertEquals("cm7", collect.getCmBookId());
        // is_finish 1 arrives as extInt.
        assertEquals(1, collect.extInt);
    }

    /** Runs the main looper until the page has loaded url, waiting in real time for the app's threads. */
    private void awaitLoaded(String url) throws InterruptedException {
        // Up to 300 rounds of about 20 ms of real time, roughly 6 s in all, for the app's threads
        // to answer.
        for (int i = 0; i < 300 && !url.equals(shadowOf(page).getLastLoadedUrl()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void collectStatusIsAnsweredToThePage() throws Exception {
        Book book = new Book();
        book.setBookId("b7");
        book.setExtLongA(0L);
        ((IydVenusApp) host.app()).getDataManager().getData(DataType.BOOK).insertData(book);
        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"set_collect_status\",\"data\":{\"book_id\":\"b7\",\"jsfunc\":\"onCollect\"}}}");
        // The answer goes back to the page as a javascript: URL calling the function the page
        // named, with the result as a string.
        awaitLoaded("javascript:onCollect(\"true\")");

        // a book not on the shelf is not collected
        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"set_collect_status\",\"data\":{\"book_id\":\"b8\",\"jsfunc\":\"onCollect\"}}}");
        awaitLoaded("javascript:onCollect(\"false\")");
    }

    @Test
    public void popupRefreshesItsParentPageAndReloadsThePagesItNames() {
        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"popup_window_webview\",\"url\":\"" + server.url() + "/bookcity/pop\"}}");
        IydWebView popup = find((ViewGroup) host.start(shadowOf(main).getNextStartedActivity()).getWindow().getDecorView());
        call(popup, "{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"reload_specified_webview\",\"data\":{\"urlArray\":[{\"url\":\"" + page.getUrl() + "\"}]}}}");
        // Only the web view whose URL is listed reloads; the popup that asked does not.
        assertEquals(1, shadowOf(page).getReloadInvocations());
        assertEquals(0, shadowOf(popup).getReloadInvocations());

        call(popup, "{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"refresh_webview\",\"data\":{\"jsonFunc\":\"onPaid\",\"msg\":\"ok\"}}}");
        // refresh_webview calls the named function on the parent page, with msg as its argument.
        assertEquals("javascript:onPaid(\"ok\")", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void loginCallsAskForTheLoginAndSwitchTheUser() {
        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"qq_login\",\"data\":{}}}");
        // qq_login is posted as a LoginEvent with platform 100.
        assertEquals(100, bus.seen.of(LoginEvent.class).get(0).platform);

        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"switch_user\",\"data\":{\"userId\":\"u42\"}}}");
        assertEquals("u42", PrefUtils.getString(SPKey.USER_ID, null));
        assertTrue(PrefUtils.getBoolean(SPKey.IS_LOGIN_USER, false));
        LoginResultEvent result = bus.seen.of(LoginResultEvent.class).get(0);
        assertTrue(result.isSuccess());
        assertEquals("u42", result.userId);
    }

    /** binding_platform: the Weibo app's SSO agrees, and the page hears it is bound. */
    private void bindWeibo() throws InterruptedException {
        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"binding_platform\",\"data\":{\"jsFunc\":\"onBind\"}}}");
        ShadowActivity.IntentForResult toWeibo = shadowOf(main).getNextStartedActivityForResult();
        // Stands in for the Weibo SSO screen answering RESULT_OK.
        shadowOf(main).receiveResult(toWeibo.intent, Activity.RESULT_OK, new Intent());
        awaitLoaded("javascript:onBind(\"true\")");
    }

    private void isAuthorize(String answer) throws InterruptedException {
        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"is_authorize\",\"data\":{\"jsFunction\":\"onAuth\"}}}");
        awaitLoaded("javascript:onAuth(\"" + answer + "\")");
    }

    @Test
    public void boundWeiboIsAuthorized() throws Exception {
        bindWeibo();
        isAuthorize("true");
    }

    @Test
    public void cancelledBindingIsNoLongerAuthorized() throws Exception {
        bindWeibo();
        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"cancel_binding\",\"data\":{\"jsFunction\":\"onCancel\"}}}");
        // cancel_binding asks for confirmation in a popup window first; only after "确定" does the
        // page get its answer.
        AppHost.findByText(shadowOf(host.app()).getLatestPopupWindow().getContentView(), "确定").performClick();
        awaitLoaded("javascript:onCancel(\"true\")");
        isAuthorize("false");
    }

    @Test
    public void commentCallsOpenTheCommentScreens() {
        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"write_comment\",\"msg\":\"好书\",\"id\":\"b7\",\"book_name\":\"书\",\"refresh_urls\":[{\"url\":\"u1\"}]}}");
        CommentShareInfo info = bus.seen.of(ShareEvent.class).get(0).commentShareInfo;
        assertEquals("好书", info.msg);
        assertEquals("bookComment", info.commentType);
        assertEquals("u1", info.refreshUrls[0]);
        Intent book = shadowOf(main).getNextStartedActivity();
        assertEquals(BookCommentActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("b7", book.getStringExtra("bookId"));
        assertEquals("u1", book.getStringArrayExtra("refreshUrls")[0]);

        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"chapter_write_comment\",\"id\":\"b7\",\"chapter_id\":\"c3\"}}");
        Intent chapter = shadowOf(main).getNextStartedActivity();
        assertEquals(BookCommentActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("c3", chapter.getStringExtra("chapterId"));

        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"custom_write_comment\",\"id\":\"k1\",\"comment_url\":\"" + server.url() + "/comment\"}}");
        Intent custom = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals(server.url() + "/comment", custom.getStringExtra("comment_url"));
        assertTrue(custom.getBooleanExtra("is_need_common_parameter", false));
    }

    private String opened() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void screensThePageAsksForOpenOverIt() throws Exception {
        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"software_setting\",\"default_tab\":0}}");
        assertEquals(SettingActivity.class.getName(), opened());
        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"software_setting\",\"default_tab\":2}}");
        assertEquals(SettingActivity.class.getName(), opened());
        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"push_setting\"}}");
        assertEquals(SettingActivity.class.getName(), opened());
        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"entry_amuse\"}}");
        assertEquals(AmusementCenterActivity.class.getName(), opened());

        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"payentry\",\"ref\":\"city_pay\",\"data\":{\"type\":\"ucRecharge\",\"isClosePay\":true}}}");
        Intent charge = null;
        // The pay screen starts only after work off the main thread, so the loop waits up to 300
        // rounds of idle plus 20 ms.
        for (int i = 0; i < 300 && (charge = shadowOf(main).getNextStartedActivity()) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(IydGooglePayActivity.class.getName(), charge.getComponent().getClassName());
        // The call's "ref" travels as the "param" extra, and the "data" object is passed along as
        // JSON.
        assertEquals("city_pay", charge.getStringExtra("param"));
        assertTrue(new JSONObject(charge.getStringExtra("postFunctionData")).getBoolean("isClosePay"));
    }

    @Test
    public void pageShareIsCountedWithThePagesIds() throws Exception {
        call("{\"apiName\":\"view_to\",\"params\":{\"screen\":\"share_screen\",\"subject\":\"book\",\"id\":\"b7\",\"action_id\":\"a3\",\"title\":\"书\",\"msg\":\"好书\",\"spread_url\":\"http://book.example/b7\"}}");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareReadActivity.class.getName(), open.getComponent().getClassName());
        Activity panel = host.start(open);
        GridView grid = (GridView) panel.findViewById(com.share.ui.res.R.id.share_type_gridview);
        // The first share type in the grid is QQ, as the "qq" platform in the report shows.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult qq = shadowOf(panel).getNextStartedActivityForResult();
        shadowOf(panel).receiveResult(qq.intent, Activity.RESULT_OK, new Intent());

        // Up to 250 rounds of 20 ms, about 5 s, for the share report to reach the server. read
        // returns null until the report is written.
        for (int i = 0; i < 250 && server.read("share/statistics") == null; i++) {
            Thread.sleep(20);
        }
        JSONObject report = new JSONObject(server.read("share/statistics").trim());
        assertEquals("qq", report.getString("platform"));
        assertEquals("b7", report.getString("book_id"));
        assertEquals("a3", report.getString("action_id"));
    }

    @Test
    public void downloadOnMobileDataAsksFirstThenPostsTheFileDownload() {
        call("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"download_file\",\"data\":{\"url\":\"" + server.url() + "/app/x.apk\",\"package_name\":\"x\"}}}");
        // Nothing is posted before the mobile-data dialog is answered.
        assertTrue(bus.seen.of(DownloadFileEvent.class).isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadFileEvent download = bus.seen.of(DownloadFileEvent.class).get(0);
        assertEquals(server.url() + "/app/x.apk", download.getUrl());
        assertEquals("x", download.getPackageName());
    }

    @Test
    public void unknownCallIsAnsweredNotFound() {
        call("{\"apiName\":\"fly_away\",\"handlerId\":\"h9\",\"params\":{}}");
        // An unknown apiName is answered through the page's callback with its handlerId,
        // "notfound" and false.
        assertEquals("javascript:IydJsBridge.callback(\"h9\",\"notfound\",false)", shadowOf(page).getLastLoadedUrl());
    }
}
