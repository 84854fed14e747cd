package com.belderix.iydcore.event.web;

/** Reloads the page at url. */
public class ReloadWebviewEvent {

    public String url;

    /**
     * Unlike RefreshWebviewEvent, no script is named; the page is simply reloaded.
     */
    public ReloadWebviewEvent(String url) {
        this.url = url;
    }
}
