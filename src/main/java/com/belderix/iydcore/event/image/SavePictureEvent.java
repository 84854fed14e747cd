package com.belderix.iydcore.event.image;

import com.belderix.iydtools.app.LoadingCallback;

/** Saves the picture at url to the gallery. */
public class SavePictureEvent extends LoadingCallback {

    public String url;
    /**
     * The event holds the Context itself, so that Context stays reachable while the event does.
     */
    public android.content.Context context;

    public SavePictureEvent(String url, android.content.Context context) {
        this.url = url;
        this.context = context;
    }
}
