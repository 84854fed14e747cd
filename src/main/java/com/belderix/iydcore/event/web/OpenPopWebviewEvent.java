package com.belderix.iydcore.event.web;

import com.belderix.iydtools.app.LoadingCallback;

/** Opens url in a pop-up page over the page parentUrl; postData is posted to it. */
public class OpenPopWebviewEvent extends LoadingCallback {

    public Class<?> activityClass;
    public String url;
    public String parentUrl;
    public String postData;
    public String ref;

    public OpenPopWebviewEvent(Class<?> activityClass, String url, String parentUrl, String postData, String ref) {
        this.activityClass = activityClass;
        this.url = url;
        this.parentUrl = parentUrl;
        this.postData = postData;
        this.ref = ref;
    }
}
