package com.belderix.iydcore.event.web;

import com.belderix.iydtools.app.LoadingCallback;

/** Opens a web page: url, asked for by the screen targetClass, with ref for statistics. */
public class OpenUrlEvent extends LoadingCallback {

    public Class<?> targetClass;
    public String url;
    public String ref;

    public OpenUrlEvent(Class<?> targetClass, String url, String ref) {
        this.targetClass = targetClass;
        this.url = url;
        this.ref = ref;
    }
}
