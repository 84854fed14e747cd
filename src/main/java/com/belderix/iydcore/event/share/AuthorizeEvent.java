package com.belderix.iydcore.event.share;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks whether a share platform is authorized; extraData holds the page url and jsFunc. */
public class AuthorizeEvent extends LoadingCallback {

    public Class<?> activityClass;
    public String type;
    public String extraData;

    /**
     * Only the class is set here; type and extraData come through the setters and stay null
     * otherwise.
     */
    public AuthorizeEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
