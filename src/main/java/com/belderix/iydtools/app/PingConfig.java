package com.belderix.iydtools.app;

import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.utils.IydLog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * The ping URLs that tell whether the app's servers are reachable, main ones first: setting the
 * main ones pings them, and the backups are pinged when none of the main ones answered.
 */
public class PingConfig {

    private final AppHttpClient client;
    private List<String> pingUrls = Arrays.asList();
    private List<String> pingUrlsBackup = Arrays.asList();

    public PingConfig(AppHttpClient client) {
        this.client = client;
    }

    /**
     * Pings at once. The backups are read only when the last main failure comes in, so call
     * setPingUrlsBackup before this.
     */
    public void setPingUrls(String... urls) {
        pingUrls = Arrays.asList(urls);
        ping(pingUrls, true);
    }

    public void setPingUrlsBackup(String... urls) {
        pingUrlsBackup = Arrays.asList(urls);
    }

    private void ping(final List<String> urls, final boolean main) {
        // One counter per round. Backups are pinged only when every main URL failed, so one answer
        // keeps them unused. An empty main list pings nothing at all.
        final AtomicInteger failed = new AtomicInteger();
        for (final String url : urls) {
            client.get(url, PingConfig.class, "ping " + url, new NetCallback() {
                @Override
                public void onSuccess(int statusCode, Response response, String body) {
                    IydLog.i("Ping", url + " answered " + statusCode);
                }

                @Override
                public void onFailure(int statusCode, String message, Throwable throwable) {
                    IydLog.i("Ping", url + " failed " + statusCode);
                    // Backups run with main false, so their failures never start another round.
                    if (main && failed.incrementAndGet() == urls.size()) {
                        ping(pingUrlsBackup, false);
                    }
                }
            });
        }
    }
}
