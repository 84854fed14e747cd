package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.dao.amusement.AmusementRecord;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.server.LocalServer;
import com.velvinor.amusement.R;
import com.velvinor.amusement.ui.AmusementCenterActivity;
import com.velvinor.amusement.ui.AmusementDownloadActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The amusement centre, started by intent, against the local server and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class AmusementCenterTest {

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

    private Activity open() {
        Activity activity = host.start(new Intent(host.app(), AmusementCenterActivity.class));
        // Waits at most 50 rounds of 100 ms, until either the tabs exist or the error view shows.
        for (int i = 0; i < 50 && activity.findViewById(R.id.amusementcenter_tab_textview) == null
                && activity.findViewById(R.id.amuse_error).getVisibility() != View.VISIBLE; i++) {
            host.run(Duration.ofMillis(100));
        }
        return activity;
    }

    @Test
    public void tabsAndAppStatesComeFromServerPackagesDatabaseAndDownloads() throws Exception {
        server.write("amusement/apps.json", "{\"types\":[\"Games\",\"Empty\",\"Tools\"],\"apps\":["
                + "{\"type\":\"Games\",\"appName\":\"Chess\",\"packageName\":\"com.example.chess\"},"
                + "{\"type\":\"Games\",\"appName\":\"Go\",\"packageName\":\"com.example.go\",\"size\":10},"
                + "{\"type\":\"Games\",\"appName\":\"Cards\",\"packageName\":\"com.example.cards\",\"size\":200},"
                + "{\"type\":\"Tools\",\"appName\":\"Torch\",\"packageName\":\"com.example.torch\"}]}");
        PackageInfo chess = new PackageInfo();
        chess.packageName = "com.example.chess";
        shadowOf(host.app().getPackageManager()).installPackage(chess);
        ((IydVenusApp) host.app()).getDataManager().getData(DataType.AMUSEMENT).insertData(new AmusementRecord(null, "com.example.go", 0));
        ((IydVenusApp) host.app()).getDataManager().getData(DataType.AMUSEMENT).insertData(new AmusementRecord(null, "com.example.cards", 0));
        // Files here are named after the package: a finished one ends in .apk, and a partial one
        // carries the extra .iydCache suffix.
        File apps = new File(PathUtils.getRootPath() + "app");
        apps.mkdirs();
        Files.write(new File(apps, "com.example.go.apk").toPath(), new byte[10]);
        Files.write(new File(apps, "com.example.cards.apk.iydCache").toPath(), new byte[50]);

        Activity activity = open();
        String text = AppHost.visibleText(activity);
        assertTrue(text, text.contains("Games") && text.contains("Tools"));
        // A type with no apps gets no tab.
        assertFalse(text, text.contains("Empty"));
        // Each state comes from a different source. Chess is installed in the package manager. Go
        // has a record and a complete 10-byte apk matching its size of 10. Cards has a record and
        // a 50-byte partial file out of 200, so 50/200 = 25%. Torch has none of these.
        assertTrue(text, text.contains("Chess | 已安装 | Go | 安装 | Cards | 下载中 25% | Torch | 下载"));

        AppHost.findByText(activity.getWindow().getDecorView(), "Tools").performClick();
        // Tools is the second tab, index 1, because Empty gets no tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.amusementcenter_table_viewpager)).getCurrentItem());

        activity.findViewById(R.id.search_btn).performClick();
        host.run(Duration.ofMillis(200));
        assertTrue(host.top() instanceof AmusementDownloadActivity);
        assertTrue(AppHost.visibleText(host.top()).contains("com.example.go.apk | 已下载 10 字节"));

        ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The connectivity receiver runs on the main looper, so the looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        // With no active network, the broadcast sets networkType to -1.
        assertEquals(-1, AmusementCenterActivity.networkType);
    }

    @Test
    public void failedListShowsTheErrorAndRetries() throws Exception {
        // The server is stopped before opening, so the first list request fails.
        server.stop();
        Activity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.amuse_error).getVisibility());

        // A new server has a new url, so the property is set again before the retry click.
        server = new LocalServer(folder.newFolder("again")).start();
        System.setProperty("iyd.server", server.url());
        server.write("amusement/apps.json", "{\"types\":[\"Games\"],\"apps\":[{\"type\":\"Games\",\"appName\":\"Chess\"}]}");
        activity.findViewById(R.id.amuse_error).performClick();
        // Runs until the error view hides, for at most 50 rounds.
        for (int i = 0; i < 50 && activity.findViewById(R.id.amuse_error).getVisibility() == View.VISIBLE; i++) {
            host.run(Duration.ofMillis(100));
        }
        // An app with no packageName and no record shows the download state.
        assertTrue(AppHost.visibleText(activity).contains("Chess | 下载"));
    }
}
