package com.belderix.iydtools.event;

/**
 * Opens the plugin centre, where plugin downloads are shown.
 */
public class OpenPluginCenterEvent {

    /**
     * The sending screen's class, not an instance, so no screen is held.
     */
    public Class<?> mClsFrom;

    public OpenPluginCenterEvent(Class<?> cls) {
        this.mClsFrom = cls;
    }
}
