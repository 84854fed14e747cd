package com.belderix.iyd.device;

import com.belderix.iydcore.event.download.DownloadChapterEvent;
import com.belderix.iydtools.app.IydBaseApplication;

/**
 * Starts the download of a book's chapters from chapterId on, for senderClass; its progress is
 * posted as the event class named eventClassName. The chapter download takes no mode.
 */
public class DownloadBookEvent {

    private final IydBaseApplication app;
    private final Class<?> senderClass;
    private final String bookId;
    private final String chapterId;
    private final String eventClassName;

    /**
     * downloadMode is accepted but not kept; the chapter download takes no mode.
     */
    public DownloadBookEvent(IydBaseApplication app, int downloadMode, Class<?> senderClass, String bookId, String chapterId, String eventClassName) {
        this.app = app;
        this.senderClass = senderClass;
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.eventClassName = eventClassName;
    }

    public void start() {
        // Each call posts a new request on the app's bus, naming the sender by class name.
        app.getEventBus().post(new DownloadChapterEvent(bookId, chapterId, senderClass.getName(), eventClassName));
    }
}
