package com.belderix.iydcore.event.shelf;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Tells that the start's initialisation is done: it is a success result as posted.
 */
public class InitResultEvent extends LoadingCallback {

    public InitResultEvent() {
        // Set here so every posted instance already counts as success (tag 1).
        tag = 1;
    }
}
