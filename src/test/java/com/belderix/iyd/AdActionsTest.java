package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belderix.ad.parse.AdConfig;
import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.ads.ImageUrlEvent;
import com.belderix.iydcore.ads.TypedDataEvent;
import com.belderix.iydcore.ads.UrlEvent;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.adutils.AdInfo;
import com.belderix.iydtools.event.AdReceiveEvent;
import com.belderix.iydtools.event.AnalyticsEvent;
import com.belderix.server.LocalServer;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ad actions other screens use: the cached ad of a position, and Luomi's ad with its pings. */
@RunWith(RobolectricTestRunner.class)
public class AdActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();
    private LocalServer server;
    private AppBus bus;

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
     * Twenty rounds of 100 ms of main looper time, each with 50 ms of real sleep, give worker
     * threads about one second to finish.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            host.run(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void cachedAdOfAPositionOrNone() {
        AdModel model = new AdModel();
        model.setAdId("7");
        model.setPosition("ReaderBottom");
        ((IydVenusApp) host.app()).getDataManager().getData(DataType.AD).insertData(model);

        AdReceiveEvent request = new AdReceiveEvent();
        request.action = "ReaderBottom";
        bus.post(request);
        AdReceiveEvent miss = new AdReceiveEvent();
        miss.action = "reader_chaping";
        bus.post(miss);

        List<AdReceiveEvent> seen = bus.seen.of(AdReceiveEvent.class);
        // The recorder keeps posted and answering events alike, so each post adds two: the
        // request, then its answer. Index 1 answers ReaderBottom, and index 3 answers the position
        // that has no stored ad.
        assertEquals(4, seen.size());
        assertTrue(seen.get(1).isSuccess());
        assertEquals("7", seen.get(1).adModel.getAdId());
        assertTrue(seen.get(3).isFailed());
    }

    @Test
    public void luomiAdFetchedParsedAndPinged() throws Exception {
        bus.post(new TypedDataEvent(1));
        settle();
        // Index 0 is the posted request and index 1 is its answer.
        TypedDataEvent reply = bus.seen.of(TypedDataEvent.class).get(1);
        assertTrue(reply.isSuccess());
        AdInfo info = AdConfig.parseAdInfo(reply.adJson);
        assertTrue(info.url, info.url.contains("z=12892"));
        assertEquals("in_app", info.action);

        ImageUrlEvent show = new ImageUrlEvent();
        show.adJson = reply.adJson;
        bus.post(show);
        settle();
        UrlEvent click = new UrlEvent();
        click.adJson = reply.adJson;
        bus.post(click);
        settle();
        // Each ping reaches the server once, show before click, and each also posts one analytics
        // event.
        assertEquals("luomi show\nluomi click\n", server.read("ad/reports"));
        assertEquals(2, bus.seen.of(AnalyticsEvent.class).size());
    }
}
