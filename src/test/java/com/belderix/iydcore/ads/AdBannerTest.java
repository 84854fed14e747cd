package com.belderix.iydcore.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.belderix.iyd.AppBus;
import com.belderix.iyd.AppHost;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.ad.AdStatisticsEvent;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydcore.utils.AdHelper;
import com.belderix.iydcore.webview.CustomWebviewActivity;
import com.belderix.iydcore.webview.HanlerSpecialUrlActivity;
import com.belderix.iydtools.adutils.AdInfo;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.server.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** An ad's click on the main screen: a link, an APK to download and install, a page in the app. */
@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private LocalServer server;
    private AppBus bus;
    private IydBaseActivity main;

    @Before
    public void setUp() throws Exception {
        File root = folder.newFolder("server");
        new File(root, "files").mkdirs();
        // The bytes the download must produce; the test compares the saved APK with them.
        Files.write(new File(root, "files/ad.apk").toPath(), "PK apk".getBytes());
        server = new LocalServer(root).start();
        System.setProperty("iyd.server", server.url());
        bus = new AppBus(host.app());
        main = (IydBaseActivity) host.start(new Intent(host.app(), VenusActivity.class));
        // Drains the intents queued by starting the main screen, so nextStarted() later sees only
        // what an ad click started.
        while (shadowOf(host.app()).getNextStartedActivity() != null) {
        }
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("iyd.server");
        AppHost.clearBus();
    }

    private ImageView showAd(String action, String target, String download) {
        AdModel ad = new AdModel();
        ad.setAdId("9");
        ad.setAction(action);
        ad.setTarget_url(target);
        ad.setDownload_url(download);
        ImageView view = new ImageView(main);
        // Binds the ad to the view; the later click on the view is what takes the ad's action.
        AdHelper.showAd(view, main.getApp(), main, null, ad, "shelf", "shelf_ref");
        return view;
    }

    private Intent nextStarted() {
        // Runs what the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host.app()).getNextStartedActivity();
    }

    @Test
    public void adActions() throws Exception {
        showAd("surfing", "http://ads.example/page", "").performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://ads.example/page", browser.getDataString());

        String url = "http://ads.example/files/ad.apk";
        showAd("download", "", url).performClick();
        // on mobile data it asks first; OK downloads
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The download runs on a background HTTP thread; the install intent is read only after it
        // is done.
        AppHost.awaitHttp();
        Intent install = nextStarted();
        // The saved file is named by the MD5 of the download URL plus ".apk", so the same URL
        // always maps to the same file.
        File apk = new File(PathUtils.getDownloadPath() + Md5Utils.md5OfString(url) + ".apk");
        assertArrayEquals("PK apk".getBytes(), Files.readAllBytes(apk.toPath()));
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());

        showAd("in_app", "http://ads.example/promo", "").performClick();
        OpenUrlEvent open = bus.seen.of(OpenUrlEvent.class).get(0);
        assertEquals("http://ads.example/promo", open.url);
        // An in-app URL is posted as an OpenUrlEvent marked as from an ad and external, instead of
        // starting a screen directly.
        assertTrue(open.fromAd && open.external);

        // the book-city page of a book's details opens as the book's detail page
        showAd("in_app", server.url() + "/mobile/reader/bs/book/bookInfo?book_id=b7", "").performClick();
        // Runs tasks due up to 100 ms ahead, which a plain idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent detail = nextStarted();
        assertEquals(CustomWebviewActivity.class.getName(), detail.getComponent().getClassName());
        // The book_id b7 from the query is appended to the detail URL, and the rest of the
        // book-city URL is dropped.
        assertEquals(NetConfig.BOOK_DETAIL_URL + "b7", detail.getStringExtra("url"));

        showAd("in_app", "iyd:open_tab_mine", "").performClick();
        // A URL with the "iyd:" scheme goes to the special-URL screen unchanged.
        Intent special = nextStarted();
        assertEquals(HanlerSpecialUrlActivity.class.getName(), special.getComponent().getClassName());
        assertEquals("iyd:open_tab_mine", special.getStringExtra("url"));
    }

    @Test
    public void bannerPagesWrapAndReportClicks() {
        ViewPager pager = new ViewPager(main);
        AdBannerAdapter banner = new AdBannerAdapter(main);
        AdModel first = new AdModel();
        first.setAction("surfing");
        first.setTarget_url("http://ads.example/first");
        AdModel second = new AdModel();
        second.setAction("surfing");
        second.setTarget_url("http://ads.example/second");
        banner.setAds(Arrays.asList(first, second));
        ((View) banner.instantiateItem(pager, 3)).performClick();
        assertEquals("http://ads.example/second", nextStarted().getDataString());

        ProductBannerAdapter product = new ProductBannerAdapter(main);
        AdInfo info = new AdInfo();
        info.action = "in_app";
        info.url = "http://ads.example/product";
        info.imageUrls.add("http://ads.example/product.png");
        info.clickUrls.add("http://ads.example/click");
        product.setLabel("bookshelf_top_luomi");
        product.setIdPrefix("bookshelf_top_luomi");
        product.setAds(Arrays.asList(info));
        ((View) product.instantiateItem(pager, 1)).performClick();
        // the last report: the main screen's shelf reports its own header ad's show
        java.util.List<AdStatisticsEvent> reports = bus.seen.of(AdStatisticsEvent.class);
        AdStatisticsEvent click = reports.get(reports.size() - 1);
        assertEquals("click", click.action);
        // The click reports the ad's own click URLs.
        assertEquals(info.clickUrls, click.urls);
        assertEquals("http://ads.example/product", bus.seen.of(OpenUrlEvent.class).get(0).url);
    }
}
