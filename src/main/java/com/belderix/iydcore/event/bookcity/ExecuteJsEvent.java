package com.belderix.iydcore.event.bookcity;

/**
 * Asks the web page at url to run the JavaScript js.
 */
public class ExecuteJsEvent {

    /**
     * No constructor sets the fields; both are null until the setters run.
     */
    public String js;
    public String url;

    public void setJs(String js) {
        this.js = js;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
