package com.belderix.iydtools.app;

import java.util.Arrays;
import java.util.List;

/**
 * The ping URLs that tell whether the app's servers are reachable, main ones first.
 */
public class PingConfig {

    private List<String> pingUrls = Arrays.asList();
    private List<String> pingUrlsBackup = Arrays.asList();

    public void setPingUrls(String... urls) {
        pingUrls = Arrays.asList(urls);
    }

    public void setPingUrlsBackup(String... urls) {
        pingUrlsBackup = Arrays.asList(urls);
    }

}
