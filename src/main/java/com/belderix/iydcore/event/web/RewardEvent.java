package com.belderix.iydcore.event.web;

/** Opens the reward page url. */
public class RewardEvent {

    public boolean refreshCurrentWebview;
    public String url;
    public String webviewPosition;
    public Class<?> activityClass;
    public String ref;

    /**
     * All five values are stored as given; webviewPosition is a string and is not checked.
     */
    public RewardEvent(boolean refreshCurrentWebview, String url, String webviewPosition, Class<?> activityClass, String ref) {
        this.refreshCurrentWebview = refreshCurrentWebview;
        this.url = url;
        this.webviewPosition = webviewPosition;
        this.activityClass = activityClass;
        this.ref = ref;
    }
}
