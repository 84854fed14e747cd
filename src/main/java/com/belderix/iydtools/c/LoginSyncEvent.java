package com.belderix.iydtools.c;

/** The user's login was synced; the app's update is checked for the screen targetClass. */
public class LoginSyncEvent {

    /**
     * A class, not an instance, so the event holds no live screen.
     */
    public Class<? extends android.app.Activity> targetClass;

    public LoginSyncEvent(Class<? extends android.app.Activity> targetClass) {
        this.targetClass = targetClass;
    }
}
