package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.share.sharemgr.TokenStore;
import com.belderix.iyduser.login.LoginListener;
import com.belderix.iyduser.login.LoginPlatform;
import com.belderix.iyduser.login.LoginResult;
import com.belderix.iyduser.login.QqLogin;
import com.belderix.iyduser.login.WeChatLogin;
import com.belderix.iyduser.login.WeiboLogin;
import com.belderix.iyduser.login.XiaomiLoginHelper;
import com.belderix.iyduser.login.YunOsLoginHelper;
import com.belderix.server.LocalServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private LocalServer server;
    private final List<LoginResult> results = new ArrayList<LoginResult>();
    private Activity screen;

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
        platform.setListener(new LoginListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                results.add(result);
            }
        });
        platform.login();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        if (asked != null) {
            platform.onActivityResult(asked.requestCode, resultCode, new Intent());
        }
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
    public void qqLoginReportsTokenAndProfile() throws Exception {
        startScreen();
        QqLogin qq = new QqLogin(screen);
        LoginResult result = login(qq, Activity.RESULT_OK);
        assertTrue(result.description, result.success);
        assertEquals(32, result.openId.length());
        assertTrue(result.nickname.startsWith("QQ"));
        assertEquals("qq.action", qq.getLoginParams(result).get("type"));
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
        shadowOf(host.app().getPackageManager()).installPackage(account);
        startScreen();
        LoginResult result = login(new YunOsLoginHelper(screen), Activity.RESULT_OK);
        assertTrue(result.success);
        assertNotNull(result.authCode);
    }

    @Test
    public void wechatLoginExchangesCodeForProfile() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(host.app().getPackageManager()).installPackage(wechat);
        final WeChatLogin login = new WeChatLogin((IydBaseApplication) host.app(), ((IydBaseApplication) host.app()).getEventBus());
        // the login screen's part: WeChat's answer, broadcast by the entry screen, goes to the platform
        host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                login.handleIntent(intent);
            }
        }, new IntentFilter("cn.velvinor.login.aciton"));
        login.setListener(new LoginListener() {
            @Override
            public void onLoginResult(LoginResult result) {
                results.add(result);
            }
        });
        login.login();
        Intent toWeChat = shadowOf(host.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "code-1";
        resp.state = "wechat_get_login_code";
        host.start(ShareTest.fromWeChat(resp));
        for (int i = 0; i < 1000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        LoginResult result = results.get(0);
        assertTrue(result.success);
        assertEquals(32, result.openId.length());
        assertEquals("wechat" + result.openId.substring(0, 8), result.nickname);
        assertNotNull(server.read("wechat/" + result.accessToken + ".json"));
    }
}
