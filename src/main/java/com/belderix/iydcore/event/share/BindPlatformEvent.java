package com.belderix.iydcore.event.share;

import com.belderix.iydtools.app.LoadingCallback;

/** Binds a share platform; extraData holds the page url and jsFunc. */
public class BindPlatformEvent extends LoadingCallback {

    public Class<?> activityClass;
    public String type;
    public String extraData;

    /**
     * type and extraData are left null by the constructor until the setters fill them.
     */
    public BindPlatformEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
