package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iyd.ui.activity.IydLogoActivity;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.d.InitAdEvent;
import com.belderix.iydcore.webview.CustomWebviewActivity;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.adutils.AdRequest;
import com.belderix.iydtools.adutils.AdUtils;
import com.belderix.iydtools.adutils.ShenmiAdRequest;
import com.belderix.iydtools.event.AdDownloadEvent;
import com.belderix.iydtools.event.AnalyticsEvent;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.server.LocalServer;
import com.garlanor.reader.mamabidu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash's ad: the source its ad list names, fetched from the ad network (the local server),
 * shown with its countdown, reported, then the main screen, and over it the page of a clicked ad.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server folder, and the splash's ad requests go to it through
        // "iyd.server".
        server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
        PrefUtils.putString(SPKey.USER_ID, "u42");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
        // a click after the main screen came leaves its source for the next main screen
        AdUtils.clickedAdSource = "";
    }

    /** Runs the main looper for d, giving the local server real time to answer at each step. */
    private void run(Duration d) throws InterruptedException {
        // Each 100 ms of looper time is followed by 50 ms of real sleep. For example, 1500 ms runs
        // 15 steps, about 750 ms of real time for the server to answer.
        for (long t = 0; t < d.toMillis(); t += 100) {
            host.run(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private String reports() throws Exception {
        // String.valueOf turns a missing reports file (null) into "null", so the contains checks
        // fail with a message instead of throwing.
        return String.valueOf(server.read("ad/reports"));
    }

    private static ImageView adImage(Activity splash) {
        ViewGroup frame = (ViewGroup) splash.findViewById(R.id.ad_kaiping);
        // An empty ad frame means no ad was shown, and this returns null.
        return frame.getChildCount() == 0 ? null : (ImageView) frame.getChildAt(0);
    }

    /** The web screen on top, showing the page url. */
    private String pageShown() {
        // The message names the top activity, so a failure shows what is on top instead.
        assertTrue(String.valueOf(host.top()), host.top() instanceof CustomWebviewActivity);
        return host.top().getIntent().getStringExtra("url");
    }

    /** A clicked AdView ad: shown with its countdown, show and click reported, then the main screen and its landing page. */
    @Test
    public void adViewAdShownCountedDownAndClicked() throws Exception {
        // The splash takes its source from the saved "adlist" string. A single entry fixes which
        // source is used.
        AdUtils.saveString(host.app(), "adlist", "[\"adview\"]");
        Activity splash = host.start(host.launcherIntent());
        run(Duration.ofMillis(1500));

        ImageView ad = adImage(splash);
        assertNotNull(ad);
        assertNotNull(ad.getDrawable());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.remain_time_framelayout).getVisibility());
        assertTrue(AppHost.visibleText(splash), AppHost.visibleText(splash).contains("跳过"));
        assertTrue(reports(), reports().contains("adview show"));

        ad.performClick();
        run(Duration.ofSeconds(4));
        assertTrue(reports(), reports().contains("adview click"));
        assertTrue(pageShown(), pageShown().startsWith(server.url() + "/ad/landing?source=adview"));
        // The second to last screen shown is the main screen, under the clicked ad's page.
        assertTrue(host.shown.get(host.shown.size() - 2) instanceof VenusActivity);
        assertEquals("", AdUtils.clickedAdSource);
    }

    /** The notice reply names the sources; the next start shows the first (InMobi) and pings its tracker. */
    @Test
    public void adListFromServerChoosesTheSource() throws Exception {
        server.write("ad/list.json", "[\"inmobi\",\"adview\"]");
        new AppBus(host.app()).post(new InitAdEvent());
        run(Duration.ofMillis(500));
        // The server's list is saved under "adlist" exactly as received.
        assertEquals("[\"inmobi\",\"adview\"]", AdUtils.getString(host.app(), "adlist", ""));

        Activity splash = host.start(host.launcherIntent());
        run(Duration.ofMillis(1500));
        assertNotNull(adImage(splash).getDrawable());
        assertTrue(reports(), reports().contains("inmobi show"));
        // Only the first source of the list is used; the second is never reported.
        assertFalse(reports(), reports().contains("adview"));
        run(Duration.ofSeconds(3));
        assertTrue(host.top() instanceof VenusActivity);
    }

    /** Shenmi's ad is fetched for the next start and shown from the cache; a day-old one is not. */
    @Test
    public void shenmiAdShownFromCacheUntilADayOld() throws Exception {
        new AppBus(host.app()).post(new AdDownloadEvent());
        run(Duration.ofSeconds(1));
        // The fetched image is cached in the image folder under a "shenmi_" name, exactly one
        // file.
        File[] saved = new File(PathUtils.getImageDir()).listFiles((d, n) -> n.startsWith("shenmi_"));
        assertEquals(1, saved.length);

        AdUtils.saveString(host.app(), "adlist", "[\"shenmi\"]");
        Activity splash = host.start(host.launcherIntent());
        run(Duration.ofMillis(1500));
        assertNotNull(adImage(splash).getDrawable());
        assertTrue(reports(), reports().contains("shenmi show"));
        run(Duration.ofSeconds(4));
        assertTrue(host.top() instanceof VenusActivity);

        // The saved response time is moved back 25 hours (90,000,000 ms), past a day, so the
        // cached ad must not be shown.
        AdUtils.saveLong(host.app(), "shenmi_response_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        // The main screen is finished so the next launch starts a fresh splash.
        host.top().finish();
        Activity again = host.start(host.launcherIntent());
        run(Duration.ofMillis(1500));
        assertNull(adImage(again));
    }

    /** Tuia's ad: its image fetched by its action, shown and reported, clicked, then the main screen. */
    @Test
    public void tuiaAdShownAndClicked() throws Exception {
        AppBus bus = new AppBus(host.app());
        AdUtils.saveString(host.app(), "adlist", "[\"tuia\"]");
        Activity splash = host.start(host.launcherIntent());
        run(Duration.ofMillis(1500));

        ImageView ad = adImage(splash);
        assertNotNull(ad.getDrawable());
        assertTrue(bus.seen.of(AnalyticsEvent.class).toString().contains("ad/show/tuia_kaiping"));
        ad.performClick();
        run(Duration.ofSeconds(2));
        assertTrue(bus.seen.of(AnalyticsEvent.class).toString().contains("ad/click/tuia_kaiping"));
        assertTrue(AdUtils.getString(host.app(), "url", "").contains("adslotId=4779"));
        // the splash leaves 2.5 s (real time) after its start, so the main screen may come before the click
        assertTrue(host.shown.stream().anyMatch(a -> a instanceof VenusActivity));
    }

    private static String zhikeAd(String expires) {
        // adUrl and target_url are paths on the server. Only the expiry date changes between
        // calls.
        return "[{\"adId\":\"31\",\"position\":\"8\",\"adUrl\":\"/ad/image?source=zhike&w=480&h=800\",\"expiredate\":\""
                + expires + "\",\"skip\":1,\"staytime\":\"5\",\"action\":\"in_app\",\"target_url\":\"/ad/landing?source=zhike\"}]";
    }

    /**
     * Zhike's ad of type 8 from the server's ad settings: shown on the next start for its stay time
     * with the skip, reported, clicked to its page; the settings then replace it with an expired one, not shown.
     */
    @Test
    public void zhikeAdFromTheServersSettingsShownUntilExpired() throws Exception {
        AppBus bus = new AppBus(host.app());
        server.write("ad/list.json", "[\"zhike\"]");
        server.write("ad/settings.json", zhikeAd("2999-01-01"));
        // The first start only fetches the settings, so it has no ad to show yet.
        Activity first = host.start(host.launcherIntent());
        run(Duration.ofSeconds(3));
        assertNull(adImage(first));
        host.top().finish();

        // The second start shows the ad stored from the first fetch. Its own fetch then replaces
        // that row with the expired one, as checked below.
        server.write("ad/settings.json", zhikeAd("2000-01-01"));
        Activity splash = host.start(host.launcherIntent());
        run(Duration.ofMillis(1500));
        ImageView ad = adImage(splash);
        assertNotNull(ad.getDrawable());
        assertTrue(AppHost.visibleText(splash), AppHost.visibleText(splash).contains("跳过"));
        assertTrue(bus.seen.of(AnalyticsEvent.class).toString().contains("ad/show/zhike_kaiping_31"));
        ad.performClick();
        run(Duration.ofMillis(700));
        assertTrue(bus.seen.of(AnalyticsEvent.class).toString().contains("ad/click/zhike_kaiping_31"));
        assertTrue(pageShown(), pageShown().startsWith(server.url() + "/ad/landing?source=zhike"));
        List<AdModel> table = ((IydVenusApp) host.app()).getDataManager().getData(DataType.AD).queryData();
        assertEquals(1, table.size());
        assertEquals("2000-01-01", table.get(0).getExpiredate());

        // Only the expired row is left, so the third start shows no ad.
        Activity expired = host.start(host.launcherIntent());
        run(Duration.ofMillis(1500));
        assertNull(adImage(expired));
    }

    /** A source the splash does not know: the first file of the root folder shown with the skip, skipped. */
    @Test
    public void localLogoShownWithTheSkip() throws Exception {
        File root = new File(PathUtils.getRootDir());
        root.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "logo.png"))) {
            // Any decodable image serves as the local logo; 48 by 80 keeps it small.
            Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdUtils.saveString(host.app(), "adlist", "[\"local\"]");
        Activity splash = host.start(host.launcherIntent());
        run(Duration.ofMillis(1500));

        assertNotNull(((ImageView) splash.findViewById(R.id.logo_imageview)).getDrawable());
        assertTrue(AppHost.visibleText(splash), AppHost.visibleText(splash).contains("跳过 2"));
        splash.findViewById(R.id.remain_time_framelayout).performClick();
        run(Duration.ofMillis(700));
        assertTrue(host.top() instanceof VenusActivity);
    }

    /** Chinese Online's ad never comes and the splash is paused meanwhile: its timeout goes on to the main screen. */
    @Test
    public void chineseOnlineAdTimingOutWhilePausedGoesOnToTheMainScreen() throws Exception {
        AdUtils.saveString(host.app(), "adlist", "[\"chinese_online\"]");
        Activity splash = host.start(host.launcherIntent());
        // host.run gives the server no real time, so the ad never arrives. Paused or not, the
        // splash must still reach the main screen within the 6 s.
        host.run(Duration.ofMillis(500));
        new Instrumentation().callActivityOnPause(splash);
        host.run(Duration.ofSeconds(6));
        assertTrue(String.valueOf(host.top()), host.top() instanceof VenusActivity);
    }

    /** A valid ad reply without report urls (AdView's without its click array, Shenmi's with no ad) reports nothing. */
    @Test
    public void adReplyWithoutReportUrlsReportsNothing() throws Exception {
        IydVenusApp app = (IydVenusApp) host.app();
        // The ad entry has no click array, and Shenmi's reply has no ads. Neither must send a
        // report, so the server never creates "ad/reports".
        AdRequest.reportUrls(app, "click", "{\"res\":\"1\",\"ad\":[{\"at\":1}]}");
        AdUtils.saveString(app, "shenmi_response", "{\"code\":0,\"ads\":[]}");
        ShenmiAdRequest.reportUrls(app, "show");
        assertNull(server.read("ad/reports"));
    }
}
