package com.belderix.iyd.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.belderix.iyd.AppBus;
import com.belderix.iyd.AppHost;
import com.belderix.iydcore.event.h.MarketScoreRequest;
import com.belderix.iydcore.webview.CustomWebviewActivity;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.net.NetConfig;
import com.garlanor.reader.mamabidu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MarketScoreTest {

    private final AppHost host = new AppHost();
    private final AppBus appBus = new AppBus(host.app());

    @After
    public void tearDown() {
        // One bus serves the whole process, so it is cleared after each test to keep subscribers
        // from leaking into the next.
        AppHost.clearBus();
    }

    /** The prompt as the app opens it: a MarketScoreRequest over the main screen. */
    private ActivityController<MarketScoreActivity> openPrompt() {
        Activity main = host.start(new Intent(host.app(), VenusActivity.class));
        appBus.post(new MarketScoreRequest(VenusActivity.class));
        // Idling delivers the posted request before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketScoreActivity.class.getName(), next.getComponent().getClassName());
        // The prompt is built through a controller so the test can drive pause and resume itself.
        return Robolectric.buildActivity(MarketScoreActivity.class, next).setup();
    }

    @Test
    public void storeLinkThenRatingPage() {
        ActivityController<MarketScoreActivity> prompt = openPrompt();
        MarketScoreActivity screen = prompt.get();
        screen.findViewById(R.id.score_app).performClick();
        Intent market = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=" + host.app().getPackageName(), market.getDataString());
        // The read defaults to true, so false here shows the store tap wrote the flag.
        assertFalse(PrefUtils.getBoolean(SPKey.IS_MARKET_SCORE, true));
        // back from the store: the rating page opens in place of the prompt
        prompt.pause().resume();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(CustomWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(NetConfig.MARKET_SCORE_URL, page.getStringExtra("url"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeRemembersThePrompt() {
        MarketScoreActivity screen = openPrompt().get();
        // Back is consumed (true) but does not close the prompt. Only the close button does.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.score_title_close).performClick();
        assertTrue(screen.isFinishing());
        // Closing both sets IS_MARKET_SCORE and stamps a check time above 0.
        assertTrue(PrefUtils.getBoolean(SPKey.IS_MARKET_SCORE, false));
        assertTrue(PrefUtils.getLong(SPKey.MARKET_SCORE_CHECK_TIME, 0) > 0);
    }
}
