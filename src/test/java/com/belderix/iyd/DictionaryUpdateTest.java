package com.belderix.iyd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belderix.server.LocalServer;
import com.velberia.iciba.sdk2.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dictionary SDK's promotion check (UpdateManager.start2) against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryUpdateTest {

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

    /**
     * Idles the main looper up to 500 × 20 ms, about 10 s, before the final assertion fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A path never written reads as "", so prefix and contains checks just fail until it appears.
     */
    private String stored(String path) {
        try {
            String text = server.read(path);
            return text == null ? "" : text;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void promotedApkIsDownloadedInstalledAndItsInstallReported() throws Exception {
        Application app = host.app();
        byte[] apk = "promoted apk".getBytes("UTF-8");
        server.write("hao/dict.apk", apk);
        // Config type 0 asks for an apk, whose url is relative to the server.
        server.write("hao/7.json", "{\"type\":0,\"message\":{\"url\":\"/hao/dict.apk\"}}");

        new UpdateManager(app).start2(7);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Each event line starts "<id> <code> "; 2 is logged once the install is started.
        await(() -> stored("hao/events").startsWith("7 2 "));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.velberia")));
        // The package-added broadcast logs code 1 on a later line and deletes the downloaded apk.
        await(() -> stored("hao/events").contains("\n7 1 "));
        assertFalse(file.exists());
    }

    @Test
    public void linkPromotionIsNotifiedAndNotifiedAgainFromTheCachedIcon() throws Exception {
        Application app = host.app();
        server.write("hao/icon.png", new byte[] {1, 2, 3});
        server.write("hao/8.json", "{\"type\":2,\"message\":{\"iconUrl\":\"/hao/icon.png\",\"titleText\":\"New words\","
                + "\"contentText\":\"Learn today\",\"jumpUrl\":\"http://words.example/today\"}}");

        new UpdateManager(app).start2(8);
        // Link promotions are notified under id 10009, and opening one goes to jumpUrl.
        await(() -> shadowOf(notifications()).getNotification(10009) != null);
        Notification notification = shadowOf(notifications()).getNotification(10009);
        assertEquals("New words", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("http://words.example/today", open.getDataString());
        await(() -> stored("hao/events").startsWith("8 0 "));

        notifications().cancelAll();
        // The icon is gone from the server, so the second notification must use the icon cached by
        // the first run.
        server.file("hao/icon.png").delete();
        new UpdateManager(app).start2(8);
        await(() -> shadowOf(notifications()).getNotification(10009) != null);
        await(() -> stored("hao/events").contains("\n8 0 "));
    }

    @Test
    public void failedConfigCheckShowsAndDownloadsNothing() throws Exception {
        Application app = host.app();
        // No config exists for 9, so only the check is logged under hao/checks.
        new UpdateManager(app).start2(9);
        await(() -> stored("hao/checks").startsWith("9 "));
        // Waits and idles once more so late work would show before asserting that nothing was
        // shown, started or logged.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(notifications()).getNotification(10009));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", stored("hao/events"));
    }
}
