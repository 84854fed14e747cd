package com.belderix.iydcore.event.web;

/** Downloads all chapters of a partner book. */
public class CmreadDownloadEvent {

    public String bookId;
    public Class<?> activityClass;

    /**
     * activityClass names the screen that asked; bookId is stored unchecked.
     */
    public CmreadDownloadEvent(String bookId, Class<?> activityClass) {
        this.bookId = bookId;
        this.activityClass = activityClass;
    }
}
