package com.belderix.iydcore.event.d;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks again for the page of class className. */
public class ClassNameEvent extends LoadingCallback {

    /**
     * A class name held as a String, so it is not checked at compile time.
     */
    public String className;

    public ClassNameEvent(String className) {
        this.className = className;
    }
}
