package com.belderix.iydcore.event.d;

import com.belderix.iydtools.app.LoadingCallback;

/** Picks tab index (tab) on the book-city page of class className. */
public class CityTabSelectEvent extends LoadingCallback {

    public String className;
    public String tab;
    /**
     * The tab's position, kept beside tab's String form; the sender must keep the two in step.
     */
    public int index;

    public CityTabSelectEvent(String className, String tab, int index) {
        this.className = className;
        this.tab = tab;
        this.index = index;
    }
}
