package com.belderix.iydtools.utils;

import com.belderix.iydtools.R;

/**
 * The app's share settings: webPageUrlRes is the string resource of the web page shared with a
 * note, with %s for the book's name.
 */
public class ShareConfigs {

    private static ShareConfigs instance;

    public int webPageUrlRes = R.string.str_share_web_page_url;

    /** The channel the app shares books under: the app's name. */
    public static ShareChannel getShareChannel() {
        return new ShareChannel(R.string.app_name);
    }

    public static synchronized ShareConfigs getInstance() {
        if (instance == null) {
            instance = new ShareConfigs();
        }
        return instance;
    }
}
