package com.belderix.iydcore.webview;

/**
 * Answers what a page's script asks of the app through IydWebView's bridge.
 */
public interface JsCallHandler {

    /** Handles one call, a JSON object with apiName, params and handlerId. */
    boolean handleJsCall(IydWebView webview, String json);

    /**
     * Its return value goes straight back to the waiting script; called on the bridge's thread.
     */
    String getSyncResult(String url);

    void setPrereaderInfo(String bookId, String url, String bookName, String auth, String imgUrl, String typeName, String desc, String startReading, String keyword);
}
