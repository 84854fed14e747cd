package com.belderix.iydtools.event;

import android.content.Intent;

/**
 * Asks the running activity of class targetClass to start intent.
 */
public class OpenActivityEvent {

    public Class<?> targetClass;
    public Intent intent;

    public OpenActivityEvent(Class<?> targetClass, Intent intent) {
        this.targetClass = targetClass;
        this.intent = intent;
    }

    /**
     * False when either field is null: there is no screen to match or nothing to start.
     */
    public boolean isActive() {
        return targetClass != null && intent != null;
    }
}
