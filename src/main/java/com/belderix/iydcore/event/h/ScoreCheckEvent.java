package com.belderix.iydcore.event.h;

import android.app.Activity;

import com.belderix.iydtools.app.LoadingCallback;

/** Checks for a newer version of the app; manual when the user asked. */
public class ScoreCheckEvent extends LoadingCallback {

    public Class<? extends Activity> targetClass;
    public boolean manual;

    /**
     * targetClass is bounded to Activity subclasses, so only a screen class fits.
     */
    public ScoreCheckEvent(Class<? extends Activity> targetClass, boolean manual) {
        this.targetClass = targetClass;
        this.manual = manual;
    }
}
