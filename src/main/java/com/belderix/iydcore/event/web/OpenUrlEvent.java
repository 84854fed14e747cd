package com.belderix.iydcore.event.web;

import android.os.Bundle;

import com.belderix.iydtools.app.LoadingCallback;

/** Opens a web page: url, asked for by the screen targetClass, with ref for statistics. */
public class OpenUrlEvent extends LoadingCallback {

    public Class<?> targetClass;
    public String url;
    public String ref;
    /**
     * The four show flags default to true, so a page shows everything unless a setter turns it
     * off.
     */
    public boolean showTitleButton = true;
    public boolean showSearchButton = true;
    public boolean showLoading = true;
    public boolean showTitle = true;
    public Bundle bundle;
    /** Opened from an ad. */
    public boolean fromAd;
    /** Not one of the app's own pages. */
    public boolean external;

    /**
     * fromAd and external start false; bundle stays null unless assigned directly.
     */
    public OpenUrlEvent(Class<?> targetClass, String url, String ref) {
        this.targetClass = targetClass;
        this.url = url;
        this.ref = ref;
    }

    /**
     * The setters return nothing, so calls cannot be chained.
     */
    public void setShowTitleButton(boolean showTitleButton) {
        this.showTitleButton = showTitleButton;
    }

    public void setShowSearchButton(boolean showSearchButton) {
        this.showSearchButton = showSearchButton;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setFromAd(boolean fromAd) {
        this.fromAd = fromAd;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }
}
