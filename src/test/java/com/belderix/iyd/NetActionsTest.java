package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.UpdateAppActivity;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.bookshelf.Book;
import com.belderix.iydcore.event.bookcity.CustomDeviceInfoEvent;
import com.belderix.iydcore.event.bookcity.DownloadListenBookPluginEvent;
import com.belderix.iydcore.event.c.UploadAllUserAppEvent;
import com.belderix.iydcore.event.d.InitAdEvent;
import com.belderix.iydcore.event.h.ScoreCheckEvent;
import com.belderix.iydcore.event.h.ShortcutEvent;
import com.belderix.iydcore.event.reader.RefreshCatalogEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.event.ClearCacheEvent;
import com.belderix.iydtools.event.DownloadFileEvent;
import com.belderix.iydtools.event.PluginDownloadEvent;
import com.belderix.iydtools.event.StaticReadChapterEvent;
import com.belderix.iydtools.event.StaticReadTimeEvent;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.server.LocalServer;
import com.garlanor.reader.mamabidu.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app-level actions, each started by its event on the app's bus, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private LocalServer server;
    private final List<Object> replies = new ArrayList<Object>();

    /** Collects the replies the actions post. */
    public class Replies {
        public void onEvent(RefreshCatalogEvent e) {
            if (!e.isRequest()) {
                replies.add(e);
            }
        }

        public void onEvent(PluginDownloadEvent e) {
            replies.add(e);
        }

        public void onEventBackgroundThread(String handled) {
            replies.add(handled);
        }

        public void onEvent(StaticReadChapterEvent e) {
            if (!e.isRequest()) {
                replies.add(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
        app().getEventBus().register(new Replies());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    private IydBaseApplication app() {
        return (IydBaseApplication) host.app();
    }

    private void post(Object event) {
        app().getEventBus().post(event);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private String stored(String path) {
        try {
            return server.read(path);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void newUserGetsAnIdAndIsBoundForPushAtStart() throws Exception {
        host.start(host.launcherIntent());
        for (int i = 0; i < 100 && PrefUtils.getString(SPKey.XINGE_REGISTER, "").isEmpty(); i++) {
            host.run(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("10001", PrefUtils.getString(SPKey.USER_ID, null));
        assertTrue(PrefUtils.getString(SPKey.XINGE_REGISTER, null).contains("\"isSuccess\":true"));
        assertNotNull(stored("users/10001.json"));
        await(() -> stored("pings") != null);
        host.run(Duration.ofSeconds(4));
        assertTrue(host.top() instanceof VenusActivity);
    }

    @Test
    public void statisticsAreSentInBatchesAndSpilledOnCacheClear() throws Exception {
        for (int i = 0; i < 3; i++) {
            EventUtils.trackSystemEvent(VenusActivity.class, "spill", "label" + i);
        }
        await(() -> app().getPendingStatistics().size() == 3);
        post(new ClearCacheEvent());
        await(() -> app().getPendingStatistics().isEmpty());
        assertEquals(1, new File(PathUtils.getBasePath() + "StatisticAction").list().length);

        for (int i = 0; i <= app().getStatisticBatchSize(); i++) {
            EventUtils.trackSystemEvent(VenusActivity.class, "send", "label" + i);
        }
        // the spilled file goes first; the next batch then takes the queue
        await(() -> new File(PathUtils.getBasePath() + "StatisticAction").list().length == 0);
        assertEquals(3, stored("statistics/received").split("\n").length);
        EventUtils.trackSystemEvent(VenusActivity.class, "send", "last");
        await(() -> stored("statistics/received").split("\n").length == 3 + 12);
        assertTrue(stored("statistics/received").contains("\"action\":\"spill\""));
        assertTrue(stored("statistics/received").contains("\"clientVersion\""));
    }

    @Test
    public void noticesAreKeptInPrefsByPosition() throws Exception {
        server.write("notices/1.json", "{\"id\":\"n1\",\"name\":\"余额不足\",\"position\":\"order_buzu\",\"info\":\"请充值\"}");
        PrefUtils.putString(SPKey.WODE_CHONGZHI, "old");
        post(new InitAdEvent());
        await(() -> PrefUtils.getString(SPKey.ORDER_BUZU, "").contains("n1"));
        assertEquals("", PrefUtils.getString(SPKey.WODE_CHONGZHI, null));
    }

    @Test
    public void manualUpdateCheckOffersOnlyANewerBuildAndDownloadsIt() throws Exception {
        int installed = ChannelUtils.getVersionCode(app());
        server.write("app/BeldeRix_" + installed + ".apk", "the installed build".getBytes());
        server.write("app/release.json", "{\"build\":" + installed + ",\"cmd\":\"optional\"}");
        PrefUtils.putString(SPKey.USER_ID, "10001");
        PrefUtils.putInt(SPKey.UPDATE_APP_VERSION, installed);
        Activity main = host.start(new Intent(app(), VenusActivity.class));
        post(new ScoreCheckEvent(VenusActivity.class, true));
        await(() -> app().getString(R.string.str_main_update_latest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app()).peekNextStartedActivity());

        byte[] apk = "the new build".getBytes();
        server.write("app/BeldeRix_200.apk", apk);
        server.write("app/release.json", "{\"build\":200,\"cmd\":\"optional\",\"desc\":\"更快的翻页\"}");
        post(new ScoreCheckEvent(VenusActivity.class, true));
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent offer = shadowOf(app()).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), offer.getComponent().getClassName());
        Activity update = host.start(offer);
        assertTrue(AppHost.visibleText(update).contains("更快的翻页"));

        AppHost.findByText(update.getWindow().getDecorView(), "立即更新").performClick();
        File file = new File(PathUtils.getAppDirectory() + "BeldeRix_200.apk");
        await(() -> AppHost.visibleText(update).contains("下载完成"));
        assertEquals("the new build", new String(Files.readAllBytes(file.toPath())));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void updateCheckWithoutNetworkAndNoLocalApkSaysSo() throws Exception {
        PrefUtils.putInt(SPKey.UPDATE_APP_VERSION, ChannelUtils.getVersionCode(app()));
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        post(new ScoreCheckEvent(VenusActivity.class, true));
        await(() -> app().getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void deviceInfoAndInstalledAppsAreUploaded() throws Exception {
        PrefUtils.putString(SPKey.USER_ID, "10001");
        post(new CustomDeviceInfoEvent());
        post(new UploadAllUserAppEvent());
        await(() -> stored("device/1.json") != null && stored("users/apps.json") != null);
        assertTrue(stored("device/1.json").contains("\"packageName\":\"" + app().getPackageName() + "\""));
        assertTrue(stored("users/apps.json").contains(app().getPackageName()));
    }

    @Test
    public void shortcutIsPutOnceAndKeptAfter() throws Exception {
        post(new ShortcutEvent(VenusActivity.class.getName()));
        post(new ShortcutEvent(VenusActivity.class.getName()));
        // the bus's background events run in turn, so this one comes after both
        post("handled");
        await(() -> replies.contains("handled"));
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", sent.get(0).getAction());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(1).getAction());
        assertFalse(PrefUtils.getBoolean(SPKey.SHOW_SHORTCUT, true));
    }

    @Test
    public void readChaptersAndTimeAreReportedAtTheirLevels() throws Exception {
        Book book = new Book();
        book.setBookName("b");
        book.setFilePath("/sdcard/b.txt");
        book.setAddedFrom((byte) 0);
        ((IydVenusApp) app()).getDataManager().getData(DataType.BOOK).insertData(book);
        for (int i = 1; i <= 10; i++) {
            post(new StaticReadChapterEvent(String.valueOf(book.getId()), "c" + i));
        }
        post(new StaticReadChapterEvent(String.valueOf(book.getId()), "c1"));
        await(() -> PrefUtils.getLong(SPKey.READ_NOTIFY_CHAPTER_COUNT, 0) == 20);
        assertEquals("10", stored("read/chapter"));
        assertEquals(1, replies.stream().filter(e -> ((StaticReadChapterEvent) e).isFailed()).count());

        post(new StaticReadTimeEvent(3600L));
        await(() -> "3600".equals(stored("read/time")));
    }

    @Test
    public void catalogueIsFetchedCachedAndServedFromCache() throws Exception {
        server.write("catalog/42.json", "{\"chapters\":[\"一\",\"二\"]}");
        String cache = folder.getRoot() + "/cache/42/catalog";
        post(new RefreshCatalogEvent("42", cache));
        await(() -> !replies.isEmpty());
        RefreshCatalogEvent net = (RefreshCatalogEvent) replies.get(0);
        assertTrue(net.isSuccess());
        assertEquals("{\"chapters\":[\"一\",\"二\"]}", new String(Files.readAllBytes(new File(cache).toPath()), "UTF-8"));

        server.stop();
        RefreshCatalogEvent fromCache = new RefreshCatalogEvent("42", cache);
        fromCache.fromCache = true;
        post(fromCache);
        await(() -> replies.size() == 2);
        assertTrue(((RefreshCatalogEvent) replies.get(1)).fromCache);
        assertTrue(((RefreshCatalogEvent) replies.get(1)).data.contains("二"));
    }

    @Test
    public void catalogueTheServerLacksIsAFailure() throws Exception {
        post(new RefreshCatalogEvent("7", folder.getRoot() + "/cache/7/catalog"));
        await(() -> !replies.isEmpty());
        assertTrue(((RefreshCatalogEvent) replies.get(0)).isFailed());
        assertFalse(new File(folder.getRoot() + "/cache/7/catalog").exists());
    }

    @Test
    public void listenPluginIsDownloadedAndUnpacked() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("libtts.so"));
            out.write("engine".getBytes());
        }
        server.write("M02/1C/E4/p4YBAFkK4J2AFd_hAGK3HH294z4591/plugin_tts.zip", zip.toByteArray());
        post(new DownloadListenBookPluginEvent());
        await(() -> replies.stream().anyMatch(e -> "success".equals(((PluginDownloadEvent) e).state)));
        assertEquals("engine", new String(Files.readAllBytes(new File(PathUtils.getListenBookPluginPath()).toPath())));
        assertEquals(app().getString(R.string.listen_book_plugin_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageDownloadIsSavedAndOpened() throws Exception {
        server.write("files/demo.apk", "apk".getBytes());
        PrefUtils.putString(SPKey.USER_ID, "10001");
        post(new DownloadFileEvent("http://cdn.reader.example/files/demo.apk", "demo"));
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(new File(PathUtils.getDownloadPath() + "demo.apk").getPath(), open.getData().getPath());
    }

    @Test
    public void pageDownloadWithoutUserIsIgnored() throws Exception {
        post(new DownloadFileEvent("http://cdn.reader.example/files/demo.apk", "demo"));
        host.run(Duration.ofMillis(500));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void pageDownloadWithoutANameIsSavedUnderTheUrlsLastSegment() throws Exception {
        server.write("apps/reader", "apk".getBytes());
        PrefUtils.putString(SPKey.USER_ID, "10001");
        post(new DownloadFileEvent("http://cdn.reader.example/apps/reader", ""));
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(app().getString(R.string.down1), ShadowToast.getTextOfLatestToast());
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(new File(PathUtils.getDownloadPath() + "reader.apk").getPath(), open.getData().getPath());
    }
}
