package com.belderix.iydcore.event.h;

import com.belderix.iydtools.app.LoadingCallback;

/** Opens the rating prompt over the screen targetClass. */
public class MarketScoreRequest extends LoadingCallback {

    public Class<?> targetClass;

    /**
     * Holds only a Class, so no activity instance is kept alive.
     */
    public MarketScoreRequest(Class<?> targetClass) {
        this.targetClass = targetClass;
    }
}
