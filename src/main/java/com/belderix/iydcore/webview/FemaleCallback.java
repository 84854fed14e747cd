package com.belderix.iydcore.webview;

/** Told when the user picks the Female channel of a web page's second menu. */
public interface FemaleCallback {

    /**
     * Called after the second menu already shows channel 2.
     */
    void onCallback();
}
