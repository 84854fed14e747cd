package com.belderix.iydtools.event;

import android.content.Intent;

/** Asks the running activity whose class name is refTag to start intent. */
public class StartActivityEvent {

    /**
     * Matched as text against a class name, not as a Class object.
     */
    public String refTag;
    public Intent intent;

    public StartActivityEvent(String refTag, Intent intent) {
        this.refTag = refTag;
        this.intent = intent;
    }
}
