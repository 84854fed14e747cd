package com.belderix.iydcore.event.download;

import com.belderix.iydtools.app.IydBaseEvent;

/** A book being loaded: tag 0 started, 1 loaded, 2 failed, 5 progress, 6 and 7 closed; index 0 opens its detail, others the book. */
public class LoadBookEvent extends IydBaseEvent {

    /**
     * All three fields start at 0 or null until the poster sets them.
     */
    public int index;
    public Object bookInfo;
    public int progress;
}
