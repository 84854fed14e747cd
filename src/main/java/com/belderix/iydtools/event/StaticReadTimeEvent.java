package com.belderix.iydtools.event;

import com.belderix.iydtools.app.LoadingCallback;

/** Adds readTime (seconds) to the reading time; the reply says whether it was taken. */
public class StaticReadTimeEvent extends LoadingCallback {

    public long readTime;

    public StaticReadTimeEvent(long readTime) {
        this.readTime = readTime;
    }

    /**
     * Reply form: readTime stays 0. tag is 1 if the time was taken, else 2.
     */
    public StaticReadTimeEvent(boolean success) {
        tag = success ? 1 : 2;
    }
}
