package com.belderix.iydbookshelf.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belderix.iyd.AppBus;
import com.belderix.iyd.AppHost;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydbookshelf.ui.BookShelfAdTopLayout;
import com.belderix.iydbookshelf.ui.BookShelfContentLayout;
import com.belderix.iydbookshelf.ui.ptr.PtrFrameLayout;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.ad.AdClickEvent;
import com.belderix.iydcore.event.ad.AdStatisticsEvent;
import com.belderix.iydcore.webview.CustomWebviewActivity;
import com.belderix.iydtools.adutils.AdInfo;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.control.AutoViewPage.AutoPlayViewPager;
import com.belderix.iydtools.event.AnalyticsEvent;
import com.belderix.server.LocalServer;
import com.garlanor.reader.mamabidu.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The shelf's header ad: slots or a swiping banner from the ads it is given, shows and clicks
 * reported (the banner's to the ad network's reports), a clicked ad's page opened.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfTopAdTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private final AppBus bus = new AppBus(host.app());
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

    private AdModel ad(String id) {
        AdModel ad = new AdModel();
        ad.setAdId(id);
        ad.setPosition("shelf_top");
        ad.setAction("in_app");
        ad.setTarget_url("http://ads.example/" + id);
        return ad;
    }

    private List<String> shows() {
        List<String> labels = new ArrayList<String>();
        for (AnalyticsEvent e : bus.seen.of(AnalyticsEvent.class)) {
            if ("ad".equals(e.category) && "show".equals(e.action)) {
                labels.add(e.label);
            }
        }
        return labels;
    }

    /** The ad network's reports once they read expected (5 s at most). */
    private String reports(String expected) throws Exception {
        for (int i = 0; i < 100 && !expected.equals(server.read("ad/reports")); i++) {
            Thread.sleep(50);
        }
        return server.read("ad/reports");
    }

    @Test
    public void headerSlotsThenBanner() throws Exception {
        IydBaseActivity main = (IydBaseActivity) host.start(new Intent(host.app(), VenusActivity.class));
        while (shadowOf(host.app()).getNextStartedActivity() != null) {
        }
        View root = LayoutInflater.from(main).inflate(R.layout.bookshelf_top_ad, null);
        main.addContentView(root, new ViewGroup.LayoutParams(-1, -1));
        BookShelfAdTopLayout top = root.findViewById(R.id.shelf_ad_top_layout);
        BookShelfTopAdManager manager = new BookShelfTopAdManager(main, new BookShelfFragment(),
                (PtrFrameLayout) root, (BookShelfContentLayout) root.findViewById(R.id.shelf_content_layout), top);

        manager.updateHeaderView(Arrays.asList(ad("1"), ad("2")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.shelf_header_ad2).getVisibility());
        assertEquals(View.INVISIBLE, top.findViewById(R.id.shelf_header_ad3).getVisibility());
        assertEquals(Arrays.asList("shelf_top1", "shelf_top2"), shows());

        top.findViewById(R.id.shelf_header_ad2).performClick();
        AdClickEvent click = bus.seen.of(AdClickEvent.class).get(0);
        assertEquals("2", click.adModel.getAdId());
        assertEquals("gridHeaderAd2Layout", click.itemTag);
        assertTrue(bus.seen.of(AnalyticsEvent.class).toString().contains("ad/click/shelf_top2"));
        Intent page = shadowOf(host.app()).getNextStartedActivity();
        assertEquals(CustomWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://ads.example/2", page.getStringExtra("url"));

        AdInfo info = new AdInfo();
        info.adName = "luomi";
        info.adImage = "in_app";
        info.url = "http://ads.example/luomi";
        info.clickUrls.add(server.url() + "/ad/image?source=luomi&w=640&h=100");
        info.showUrls.add(server.url() + "/ad/report?source=luomi&event=show");
        info.errorUrls.add(server.url() + "/ad/report?source=luomi&event=click");
        manager.updateThirdBannerView(Arrays.asList(info, info));
        assertEquals(View.GONE, top.findViewById(R.id.shelf_header_root_layout).getVisibility());
        assertEquals(View.VISIBLE, top.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(2, ((AutoPlayViewPager) top.findViewById(R.id.auto_play_viewpager)).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) top.findViewById(R.id.dots_layout)).getChildCount());
        AdStatisticsEvent show = bus.seen.of(AdStatisticsEvent.class).get(0);
        assertEquals("bookshelf_top_luomi", show.label);
        assertEquals(info.showUrls, show.urls);
        assertEquals(Arrays.asList("shelf_top1", "shelf_top2", "bookshelf_top", "bookshelf_top_luomi", "bookshelf_top_luomi"), shows());
        assertEquals("luomi show\nluomi show\n", reports("luomi show\nluomi show\n"));

        AutoPlayViewPager pager = top.findViewById(R.id.auto_play_viewpager);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        assertEquals("luomi show\nluomi show\nluomi click\n", reports("luomi show\nluomi show\nluomi click\n"));
    }
}
