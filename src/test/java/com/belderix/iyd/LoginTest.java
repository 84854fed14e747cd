package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.event.w.LoginResultEvent;
import com.belderix.iydcore.webview.IydWebView;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.share.sharemgr.TokenStore;
import com.belderix.iyduser.login.LoginListener;
import com.belderix.iyduser.login.LoginPlatform;
import com.belderix.iyduser.login.LoginResult;
import com.belderix.iyduser.login.QqLogin;
import com.belderix.iyduser.login.WeiboLogin;
import com.belderix.iyduser.login.XiaomiLoginHelper;
import com.belderix.iyduser.login.YunOsLoginHelper;
import com.belderix.server.LocalServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each platform's login, driven on its own and from a web page's bridge, with the users kept by
 * the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private LocalServer server;
    private final List<LoginResult> results = new ArrayList<LoginResult>();
    private Activity screen;
    private AppBus bus;
    private IydWebView page;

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

    /** Starts the login from the main screen; the screen forwards its results to the platform. */
    private LoginResult login(LoginPlatform platform, int resultCode) throws InterruptedException {
        // Every result is collected. The check below then fails if the platform reports more or
        // fewer than one.
        platform.setListener(new LoginListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                results.add(result);
            }
        });
        platform.login();
        // A platform that starts an activity for a result gets the given code passed back. A
        // platform that starts none (asked is null) must answer on its own.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        if (asked != null) {
            platform.onActivityResult(asked.requestCode, resultCode, new Intent());
        }
        // Waits up to 1000 rounds of 20 ms (about 20 s real time), running the main looper each
        // round so that posted callbacks reach the listener.
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, results.size());
        return results.get(0);
    }

    private void startScreen() {
        screen = host.start(new Intent(host.app(), VenusActivity.class));
    }

    @Test
    public void cancelledQqLoginReportsFailure() throws Exception {
        startScreen();
        LoginResult result = login(new QqLogin(screen), Activity.RESULT_CANCELED);
        assertFalse(result.success);
        assertEquals("onCancel", result.description);
    }

    @Test
    public void weiboLoginKeepsTokenAndReportsProfile() throws Exception {
        startScreen();
        LoginResult result = login(new WeiboLogin(screen), Activity.RESULT_OK);
        assertTrue(result.description, result.success);
        // The profile's nickname is "weibo" followed by the open id. The token must also be stored
        // in TokenStore.
        assertEquals("weibo" + result.openId, result.nickname);
        assertEquals(result.accessToken, TokenStore.loadToken(screen).getToken());
    }

    @Test
    public void xiaomiLoginReportsOpenId() throws Exception {
        startScreen();
        LoginResult result = login(new XiaomiLoginHelper((IydBaseActivity) screen), Activity.RESULT_OK);
        assertTrue(result.success);
        assertEquals("xiaomi.action", result.action);
        assertEquals(32, result.openId.length());
    }

    @Test
    public void yunOsLoginNeedsAccountAppAndReportsAuthCode() throws Exception {
        PackageInfo account = new PackageInfo();
        account.packageName = "com.yunos.account";
        // Installed before the screen starts, so the account app is present when the login looks
        // for it.
        shadowOf(host.app().getPackageManager()).installPackage(account);
        startScreen();
        LoginResult result = login(new YunOsLoginHelper(screen), Activity.RESULT_OK);
        assertTrue(result.success);
        assertNotNull(result.authCode);
    }

    /** The main screen with its book city page; the page's calls go through its bridge. */
    private void openPage() throws Exception {
        server.write("pages/bookcity.html", "<html><body>书城首页</body></html>");
        bus = new AppBus(host.app());
        // The option "software" with tab 1 opens the book city, whose page is the one written
        // above.
        screen = host.start(new Intent(host.app(), VenusActivity.class).putExtra("option", "software").putExtra("tab", 1));
        page = find((ViewGroup) screen.getWindow().getDecorView());
    }

    /**
     * Depth-first over the children in order; returns the first IydWebView found, or null if there
     * is none.
     */
    private static IydWebView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            IydWebView found = child instanceof IydWebView ? (IydWebView) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Sends the message a page would pass to the bridge. appFunc goes into the JSON unescaped, so
     * it must not contain quotes. Idling afterwards runs the work the call posts.
     */
    private void call(String appFunc) {
        ((IydWebView.Bridge) shadowOf(page).getJavascriptInterface(IydWebView.JS_BRIDGE))
                .callNative("{\"apiName\":\"native_call\",\"params\":{\"appFunc\":\"" + appFunc + "\",\"data\":{}}}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (real time) for the login's end, as the app announces it. */
    private LoginResultEvent awaitLoginResult() throws InterruptedException {
        // Each round lets pending HTTP calls finish before the main looper runs, so the event
        // posted after the server's answer is seen. Exactly one event is expected.
        for (int i = 0; i < 1000 && bus.seen.of(LoginResultEvent.class).isEmpty(); i++) {
            AppHost.awaitHttp();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, bus.seen.of(LoginResultEvent.class).size());
        return bus.seen.of(LoginResultEvent.class).get(0);
    }

    /** The logged-in user is the one the user server keeps for the platform's open id. */
    private void assertLoggedInAs(LoginResultEvent done, String type) throws Exception {
        // A successful login stores the user id and the logged-in flag in prefs. The server keeps
        // the user as users/<id>.json and the login as logins/<type>/<open_id> holding that id.
        assertTrue(done.isSuccess());
        assertEquals(done.userId, PrefUtils.getString(SPKey.USER_ID, null));
        assertTrue(PrefUtils.getBoolean(SPKey.IS_LOGIN_USER, false));
        JSONObject user = new JSONObject(server.read("users/" + done.userId + ".json"));
        assertEquals(type, user.getString("type"));
        assertEquals(done.userId, server.read("logins/" + type + "/" + user.getString("open_id")));
        assertEquals(user.getString("nick_name"), PrefUtils.getString(SPKey.USER_NICK_NAME, null));
    }

    @Test
    public void qqLoginFromThePageLogsInTheUserQqAnswersFor() throws Exception {
        openPage();
        call("qq_login");
        ShadowActivity.IntentForResult toQq = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.tencent.qq.action.LOGIN", toQq.intent.getAction());
        // The result goes through the screen's onActivityResult, which forwards it to the
        // platform.
        shadowOf(screen).receiveResult(toQq.intent, Activity.RESULT_OK, new Intent());
        assertLoggedInAs(awaitLoginResult(), "qq.action");
    }

    @Test
    public void wechatLoginFromThePageIsAnsweredThroughTheEntryScreen() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installed before the page opens, so the login can start into the WeChat package.
        shadowOf(host.app().getPackageManager()).installPackage(wechat);
        openPage();
        call("wechat_login");
        assertEquals("com.tencent.mm", shadowOf(host.app()).getNextStartedActivity().getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "code-1";
        // The response reaches the app the way WeChat delivers it: through the entry screen, with
        // the state the login asked for.
        resp.state = "wechat_get_login_code";
        host.start(ShareTest.fromWeChat(resp));
        LoginResultEvent done = awaitLoginResult();
        assertLoggedInAs(done, "wechat.action");
        assertTrue(PrefUtils.getString(SPKey.USER_NICK_NAME, "").startsWith("wechat"));
    }

    @Test
    public void cancelledWeiboLoginLeavesTheUserAsItWas() throws Exception {
        openPage();
        String user = PrefUtils.getString(SPKey.USER_ID, null);
        call("weibo_login");
        ShadowActivity.IntentForResult toWeibo = shadowOf(screen).getNextStartedActivityForResult();
        // A cancel carries no data intent.
        shadowOf(screen).receiveResult(toWeibo.intent, Activity.RESULT_CANCELED, null);
        LoginResultEvent done = awaitLoginResult();
        assertFalse(done.isSuccess());
        assertEquals(user, done.userId);
        assertEquals(user, PrefUtils.getString(SPKey.USER_ID, null));
        assertFalse(PrefUtils.getBoolean(SPKey.IS_LOGIN_USER, false));
        // No logins folder means the server recorded no login at all.
        assertFalse(server.file("logins").exists());
    }
}
