package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belderix.iyd.ui.activity.IydLogoActivity;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydcore.event.user.UserLoginEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.server.LocalServer;

import java.io.File;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost();

    @Test
    public void newUserSplashHandsOverToMainScreenAfterMinimumWait() {
        // The splash needs a minimum wait: after 1.5 s it must still be on top, and by 4.5 s in
        // total the main screen must have replaced it.
        host.start(host.launcherIntent());
        host.run(Duration.ofMillis(1500));
        assertTrue(host.top() instanceof IydLogoActivity);

        host.run(Duration.ofSeconds(3));
        Activity main = host.top();
        assertTrue(main instanceof VenusActivity);
        // No user id is stored, so the splash marks the main screen's intent as a new user.
        assertTrue(main.getIntent().getBooleanExtra(IydLogoActivity.userIdNullKey, false));
        assertTrue(AppHost.visibleText(main).contains("书城"));
        // shown.get(0) is the splash, which must finish once it hands over.
        assertTrue(host.shown.get(0).isFinishing());
    }

    @Test
    public void returningUserIsNotNew() {
        PrefUtils.putString(SPKey.USER_ID, "u42");
        host.start(host.launcherIntent());
        host.run(Duration.ofSeconds(4));
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(host.top().getIntent().getBooleanExtra(IydLogoActivity.userIdNullKey, true));
    }

    /**
     * A returning user's start asks the user server for the member state and keeps the check
     * time; a start within the hour without a network asks nothing.
     */
    @Test
    public void returningUserStartChecksMemberStateAsTheSplashSays() throws Exception {
        LocalServer server = new LocalServer(folder.newFolder("server")).start();
        System.setProperty("iyd.server", server.url());
        try {
            // Expiry is in epoch seconds (noon UTC); the subtext below shows only its date,
            // 2100-01-01.
            long expire = LocalDateTime.of(2100, 1, 1, 12, 0).toEpochSecond(ZoneOffset.UTC);
            server.write("users/u42.json", new JSONObject().put("userId", "u42").put("memberExpire", expire).toString());
            PrefUtils.putString(SPKey.USER_ID, "u42");
            // The dot starts false, so finding it true later shows the start set it.
            PrefUtils.putBoolean(SPKey.MINE_MEMBER_DOT, false);
            AppBus appBus = new AppBus(host.app());
            long before = System.currentTimeMillis() / 1000;
            host.start(host.launcherIntent());
            // A check time of zero means no check has been stored yet; poll at most 100 × 100 ms.
            for (int i = 0; i < 100 && PrefUtils.getLong(SPKey.MEMBER_LAST_CHECK_TIME, 0L) == 0L; i++) {
                host.run(Duration.ofMillis(100));
            }
            long checked = PrefUtils.getLong(SPKey.MEMBER_LAST_CHECK_TIME, 0L);
            // The check time is in seconds and must fall between the start of this test and now.
            assertTrue(checked >= before && checked <= System.currentTimeMillis() / 1000);
            assertEquals("会员至2100-01-01", PrefUtils.getString(SPKey.USER_SUBTEXT, null));
            assertTrue(PrefUtils.getBoolean(SPKey.MINE_MEMBER_DOT, false));
            assertEquals(1, appBus.seen.of(UserLoginEvent.class).size());

            ConnectivityManager cm = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, a second start within the hour must post no second login
            // event.
            shadowOf(cm).setActiveNetworkInfo(null);
            host.start(host.launcherIntent());
            host.run(Duration.ofSeconds(1));
            assertEquals(1, appBus.seen.of(UserLoginEvent.class).size());
        } finally {
            // Cleanup runs in finally so a failed assertion still stops the server and clears the
            // property.
            server.stop();
            System.clearProperty("iyd.server");
            AppHost.clearBus();
        }
    }

    @Test
    public void channelThemeIsCopiedAtStart() {
        ChannelUtils.setChannelId("readingjoyklPaihangxsydq");
        host.start(host.launcherIntent());
        assertTrue(new File(PathUtils.getThemeDir(), "IydTimeSkin.iydthm").exists());
        // Only this channel's theme file is copied; another theme must not appear.
        assertFalse(new File(PathUtils.getThemeDir(), "black.iydthm").exists());
    }

    @Test
    public void deniedPermissionsLeadToSettingsAndNoMainScreen() {
        host.grantPermissions = false;
        Activity splash = host.start(host.launcherIntent());
        host.run(Duration.ofSeconds(4));
        // Only the splash was ever shown, so no main screen opened.
        assertEquals(1, host.shown.size());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = AppHost.visibleText(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains("存储空间权限") && text.contains("电话"));

        AppHost.findByText(dialog.getWindow().getDecorView(), "设置").performClick();
        Intent settings = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertNotNull(settings.getData());
    }
}
