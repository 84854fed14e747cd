package com.belderix.iyd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belderix.server.LocalServer;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would and prints each activity that comes to the screen with its
 * visible text. -Dstart.activity names another manifest activity to start instead, with
 * -Dstart.extras=key=value,... ; -Dstart.seconds sets how long the main looper runs. The local
 * stand-in for the app's servers (data in target/local-server) is started first and the app
 * pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server URL goes into iyd.server before AppHost is made, so anything that reads the
        // property while the app starts already sees it.
        LocalServer server = new LocalServer(new File("target/local-server")).start();
        System.setProperty("iyd.server", server.url());
        if (Boolean.getBoolean("start.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        AppHost host = new AppHost();
        String activity = System.getProperty("start.activity", "");
        Intent intent;
        if (activity.isEmpty()) {
            intent = host.launcherIntent();
        } else {
            intent = new Intent().setClassName(host.app(), activity);
            // Only the first '=' splits a pair, so a=b=c gives key a and value "b=c". A pair with
            // no '=' or an empty key (eq <= 0) is skipped. All extras go in as strings.
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        host.start(intent);
        // This falls back to 5 seconds when start.seconds is unset or not a number.
        host.run(Duration.ofSeconds(Long.getLong("start.seconds", 5L)));
        // shown keeps finished activities too, so each one is marked rather than left out.
        for (Activity shown : host.shown) {
            System.out.println("SCREEN " + shown.getClass().getName()
                    + (shown.isFinishing() ? " (finished)" : "") + ": " + AppHost.visibleText(shown));
        }
        // Only the latest dialog is printed, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG: " + AppHost.visibleText(dialog.getWindow().getDecorView()));
        }
    }
}
