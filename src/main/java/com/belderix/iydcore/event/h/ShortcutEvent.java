package com.belderix.iydcore.event.h;

import com.belderix.iydtools.app.LoadingCallback;

/** Puts the launcher shortcut to the activity className. */
public class ShortcutEvent extends LoadingCallback {

    public String className;

    /**
     * className is a plain string; nothing here checks that such an activity exists.
     */
    public ShortcutEvent(String className) {
        this.className = className;
    }
}
