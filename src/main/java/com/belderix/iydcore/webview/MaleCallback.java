package com.belderix.iydcore.webview;

/** Told when the user picks the Male channel of a web page's second menu. */
public interface MaleCallback {

    /**
     * Called after the second menu already shows channel 1.
     */
    void onCallback();
}
