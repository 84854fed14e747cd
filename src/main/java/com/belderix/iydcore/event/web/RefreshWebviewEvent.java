package com.belderix.iydcore.event.web;

/** Refreshes the page at url by calling jsFunc on it. */
public class RefreshWebviewEvent {

    public String url;
    public String jsFunc;

    /**
     * jsFunc names the script function to run; url picks the page it runs on.
     */
    public RefreshWebviewEvent(String url, String jsFunc) {
        this.url = url;
        this.jsFunc = jsFunc;
    }
}
