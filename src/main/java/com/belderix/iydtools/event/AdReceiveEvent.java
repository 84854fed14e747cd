package com.belderix.iydtools.event;

import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydtools.app.LoadingCallback;

/** Asks for the cached ad of a position (action); the answer carries it, or tag 2 when none. */
public class AdReceiveEvent extends LoadingCallback {

    public String action;
    public AdModel adModel;

    /**
     * Request form: tag stays 0 and both fields stay null.
     */
    public AdReceiveEvent() {
    }

    /**
     * Success reply: tag 1.
     */
    public AdReceiveEvent(String action, AdModel adModel) {
        this.action = action;
        this.adModel = adModel;
        tag = 1;
    }
}
