package com.belderix.iydtools.event;

import com.belderix.iydtools.app.LoadingCallback;

/** A page asks for a file (an app) to be downloaded and opened. */
public class DownloadFileEvent extends LoadingCallback {

    private final String url;
    private final String packageName;

    /**
     * Both values are fixed here. tag stays 0, so the event goes out as a request.
     */
    public DownloadFileEvent(String url, String packageName) {
        this.url = url;
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "DownloadFileEvent{" + url + ", " + packageName + "}";
    }
}
