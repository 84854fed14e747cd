package com.belderix.iydcore.event.web;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks the screen of class activityClass to open url in the pop-up web page; parentUrl is the page
 * that asked, postData is POSTed to url when set.
 */
public class OpenPopWebviewEvent extends LoadingCallback {

    public Class<?> activityClass;
    public String url;
    public String parentUrl;
    public String postData;
    public String ref;

    /**
     * Null or empty postData means a plain load of url; otherwise its bytes are the POST body.
     */
    public OpenPopWebviewEvent(Class<?> activityClass, String url, String parentUrl, String postData, String ref) {
        this.activityClass = activityClass;
        this.url = url;
        this.parentUrl = parentUrl;
        this.postData = postData;
        this.ref = ref;
    }
}
