package com.belderix.iyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belderix.iyd.ui.activity.IydLogoActivity;
import com.belderix.iyd.ui.activity.VenusActivity;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private final AppHost host = new AppHost();

    @Test
    public void newUserSplashHandsOverToMainScreenAfterMinimumWait() {
        host.start(host.launcherIntent());
        host.run(Duration.ofMillis(1500));
        assertTrue(host.top() instanceof IydLogoActivity);

        host.run(Duration.ofSeconds(3));
        Activity main = host.top();
        assertTrue(main instanceof VenusActivity);
        assertTrue(main.getIntent().getBooleanExtra(IydLogoActivity.userIdNullKey, false));
        assertTrue(AppHost.visibleText(main).contains("书城"));
        assertTrue(host.shown.get(0).isFinishing());
    }

    @Test
    public void returningUserIsNotNew() {
        PrefUtils.putString(SPKey.USER_ID, "u42");
        host.start(host.launcherIntent());
        host.run(Duration.ofSeconds(4));
        assertFalse(host.top().getIntent().getBooleanExtra(IydLogoActivity.userIdNullKey, true));
    }

    @Test
    public void channelThemeIsCopiedAtStart() {
        ChannelUtils.setChannelId("readingjoyklPaihangxsydq");
        host.start(host.launcherIntent());
        assertTrue(new File(PathUtils.getThemeDir(), "IydTimeSkin.iydthm").exists());
        assertFalse(new File(PathUtils.getThemeDir(), "black.iydthm").exists());
    }

    @Test
    public void deniedPermissionsLeadToSettingsAndNoMainScreen() {
        host.grantPermissions = false;
        Activity splash = host.start(host.launcherIntent());
        host.run(Duration.ofSeconds(4));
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
