package com.belderix.iydcore.event.download;

import com.belderix.iydtools.app.BaseEvent;

/**
 * Progress of a chapter download for the book id: tag 0 started, 1 chapter index of size done,
 * 2 ended, 5 and 7 busy, 8 no more bought chapters.
 */
public class DownloadProgressEvent extends BaseEvent {

    /** Made by class name, as the download posts its progress. */
    public DownloadProgressEvent() {
    }

    /**
     * Both fields come from BaseEvent; this constructor sets no other state.
     */
    public DownloadProgressEvent(String id, int tag) {
        this.id = id;
        this.tag = tag;
    }
}
