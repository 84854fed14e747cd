package com.belderix.iydcore.event.download;

import com.belderix.iydtools.app.LoadingCallback;

/** A book being loaded: tag 0 started, 1 loaded, 2 failed, 5 progress, 6 and 7 closed; index 0 opens its detail, others the book. */
public class LoadBookEvent extends LoadingCallback {

    public String id;
    public int index;
    public Object bookInfo;
    public String error;
    public int progress;
}
