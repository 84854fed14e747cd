package com.belderix.iydcore.webview;

/** Told when a web page is refreshed. */
public interface ReloadListener {

    /**
     * Called just before the web page itself reloads.
     */
    void reload();
}
