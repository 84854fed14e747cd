package com.belderix.iyd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belderix.iyd.AppBus;
import com.belderix.iyd.AppHost;
import com.belderix.iyd.ui.fragment.SoftwareUseFragment;
import com.belderix.iydcore.event.book.DeleteCacheEvent;
import com.belderix.iydcore.event.sync.CloudSyncParams;
import com.belderix.iydcore.event.sync.ShowMessageEvent;
import com.belderix.iydcore.event.user.UserInfoRequestEvent;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydcore.newsearch.NewSearchActivity;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.event.PayCloseEvent;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.PathUtils;
import com.garlanor.reader.mamabidu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.belderix.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private final AppBus appBus = new AppBus(host.app());
    private LocalServer server;

    /** The push toggles ask the user server: the local one answers. */
    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server folder, so stored answers never carry over between tests.
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keeps later tests in this JVM from
        // reaching a stopped server.
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    /** The settings screen as the main screen opens it: from its settings entry. */
    private Activity openSettings() {
        Activity main = host.start(new Intent(host.app(), VenusActivity.class));
        AppHost.findByText(main.getWindow().getDecorView(), "设置").performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        return host.start(next);
    }

    /** Taps the text as a person would: the row it sits in takes the tap. */
    private static void click(Activity activity, String text) {
        View view = AppHost.findByText(activity.getWindow().getDecorView(), text);
        // The text must be on screen and have a clickable ancestor. Otherwise the climb ends in an
        // exception.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Idling runs what the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        // This waits up to 500 × 20 ms = 10 s. The last idle runs whatever finishing posted.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void togglesAreStoredAndPushChangeAsksForTheUser() {
        // The user id is stored before the screen opens, so push changes can ask for u42.
        PrefUtils.putString(SPKey.USER_ID, "u42");
        Activity settings = openSettings();
        // Each click flips one row from its default. The reads below use the opposite defaults
        // ("auto", -1, false), so a key that was never written fails.
        click(settings, "仅WiFi下载封面");
        click(settings, "仅WiFi下云同步");
        click(settings, "启动时进入书城");
        click(settings, "接收推送消息");
        click(settings, "夜间接收推送");
        assertTrue(PrefUtils.getBoolean(SPKey.WIFI_DOWNLOAD_COVER, false));
        assertEquals("wifi", PrefUtils.getString(SPKey.CLOUD_OPTION, "auto"));
        assertEquals(0, PrefUtils.getInt(SPKey.BOOKSHELF_ENTRY, -1));
        assertTrue(PrefUtils.getBoolean(SPKey.PUSH_SETTING_IS_SHOW_PUSH_AT_NIGHT, false));
        // night push turned push back on; each push change asks the user server again for the user
        assertTrue(PrefUtils.getBoolean(SPKey.PUSH_SETTING_IS_SHOW_PUSH, false));
        boolean asked = false;
        for (UserInfoRequestEvent e : appBus.seen.of(UserInfoRequestEvent.class)) {
            // Any request for u42 passes, since the bus also carries other requests.
            asked |= e.isRequest() && "u42".equals(e.userId);
        }
        assertTrue(asked);
    }

    @Test
    public void toggleSurvivesARestartOfTheScreen() {
        Activity settings = openSettings();
        click(settings, "接收推送消息");
        settings.finish();
        Activity again = host.start(new Intent(host.app(), SettingActivity.class));
        // A new instance reads the stored state. The untouched Wi-Fi box keeps its checked
        // default.
        assertFalse(((CheckBox) again.findViewById(R.id.setting_push_show_box)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.setting_wifi_update_box)).isChecked());
    }

    @Test
    public void rowsOpenOrPostWhatTheySay() {
        Activity settings = openSettings();
        // With no login flag stored, the logout row is not shown.
        assertNull(AppHost.findByText(settings.getWindow().getDecorView(), "退出登录"));
        click(settings, "立即云同步");
        assertEquals(CloudSyncParams.ALL, appBus.seen.of(ShowMessageEvent.class).get(0).syncEvent.syncTag);
        click(settings, "书友");
        assertEquals(NetConfig.FRIENDS_URL, appBus.seen.of(OpenUrlEvent.class).get(0).url);
        click(settings, "清除缓存");
        assertEquals(1, appBus.seen.of(DeleteCacheEvent.class).size());
        click(settings, "关于爱阅读");
        assertEquals(AboutSoftwareActivity.class.getName(), nextStarted(settings));
        click(settings, "插件中心");
        assertEquals(PluginCentricActivity.class.getName(), nextStarted(settings));
    }

    @Test
    public void cacheRowEmptiesTheCacheFoldersAndSaysSo() throws Exception {
        // Four cache places are filled, with one nested subfolder. The book file outside them must
        // survive the clear.
        File imageCache = ((IydBaseApplication) host.app()).imageLoader.getDiskCache().getDirectory();
        File[] cached = {new File(imageCache, "cover"), new File(PathUtils.getAdCacheDir(), "adview.json"),
                new File(PathUtils.getImageDir(), "shenmi_1.jpg"), new File(PathUtils.getDownloadPath(), "old/app.apk")};
        for (File file : cached) {
            file.getParentFile().mkdirs();
            assertTrue(file.createNewFile());
        }
        File book = new File(PathUtils.getBookDir(), "book.txt");
        book.getParentFile().mkdirs();
        assertTrue(book.createNewFile());
        Activity settings = openSettings();
        click(settings, "清除缓存");
        // The clear finishes later than the click, so this polls up to 10 s for the toast.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        for (File file : cached) {
            assertFalse(file.getPath(), file.exists());
        }
        // The emptied "old" subfolder must be removed too, not just its file.
        assertFalse(new File(PathUtils.getDownloadPath(), "old").exists());
        assertTrue(book.exists());
    }

    @Test
    public void logoutConfirmLogsOutAndCloses() throws Exception {
        PrefUtils.putBoolean(SPKey.IS_LOGIN_USER, true);
        PrefUtils.putString(SPKey.USER_NICK_NAME, "读者");
        PrefUtils.putString(SPKey.USER_ID, "u42");
        Activity settings = openSettings();
        click(settings, "退出登录");
        // The confirm dialog's text counts as part of the screen's visible text.
        assertTrue(AppHost.visibleText(settings).contains("确定退出当前账号吗？"));
        click(settings, "确定");
        waitUntilFinishing(settings);
        assertFalse(AppHost.visibleText(settings).contains("确定退出当前账号吗？"));
        assertTrue(settings.isFinishing());
        assertFalse(PrefUtils.getBoolean(SPKey.IS_LOGIN_USER, true));
        assertEquals("", PrefUtils.getString(SPKey.USER_NICK_NAME, ""));
        // Logout clears the login flag and nickname but keeps the user id.
        assertEquals("u42", PrefUtils.getString(SPKey.USER_ID, null));
    }

    @Test
    public void aboutShowsVersionPagesSearchAndHome() throws Exception {
        Activity settings = openSettings();
        // About is started over the open settings, so its home button can close both.
        Activity about = host.start(new Intent(host.app(), AboutSoftwareActivity.class));
        assertTrue(AppHost.visibleText(about).contains("版本号：1.0"));
        click(about, "使用帮助");
        assertNotNull(((FragmentActivity) about).getSupportFragmentManager().findFragmentByTag(SoftwareUseFragment.class.getName()));
        assertTrue(AppHost.visibleText(about).contains("在书城找书加入书架"));
        about.findViewById(R.id.about_software_search).performClick();
        assertEquals(NewSearchActivity.class.getName(), nextStarted(about));
        about.findViewById(R.id.about_software_home_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(about.isFinishing());
        assertEquals(1, appBus.seen.of(PayCloseEvent.class).size());
        // home closes the settings under it too, telling the main screen
        waitUntilFinishing(settings);
        assertTrue(settings.isFinishing());
        // The result extra is the string "true", not a boolean.
        assertEquals("true", shadowOf(settings).getResultIntent().getStringExtra("isCloseCurrentActivity"));
    }

    @Test
    public void skinInTheThemeFolderColoursTheHeader() throws Exception {
        File skin = new File(PathUtils.getThemeDir(), "black.iydthm");
        skin.getParentFile().mkdirs();
        // A theme is a zip holding colors.properties. #FF0000 is Color.RED, which the header must
        // take.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(skin))) {
            zip.putNextEntry(new ZipEntry("colors.properties"));
            zip.write("skin_webview_header_title_color=#FF0000\n".getBytes("UTF-8"));
        }
        Activity about = host.start(new Intent(host.app(), AboutSoftwareCloneActivity.class));
        assertEquals(Color.RED, ((TextView) about.findViewById(R.id.tv_tilte)).getCurrentTextColor());
    }
}
