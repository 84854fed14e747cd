package com.belderix.iydtools.event;

/**
 * Asks the screen mClsFrom to get the WPS plugin for office files.
 */
public class WpsDownloadEvent {

    /**
     * A class, not an instance: it names the screen meant to act.
     */
    public Class<?> mClsFrom;
    private boolean consumed;

    public WpsDownloadEvent(Class<?> cls) {
        this.mClsFrom = cls;
    }

    public boolean isConsumed() {
        return consumed;
    }
}
