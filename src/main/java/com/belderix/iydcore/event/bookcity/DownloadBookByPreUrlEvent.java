package com.belderix.iydcore.event.bookcity;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks to download a pre-read book from chapterId on; a failure is posted as an event of the class
 * named eventClassName (an IydBaseEvent) to senderClass.
 */
public class DownloadBookByPreUrlEvent extends LoadingCallback {

    public String bookId;
    public String chapterId;
    public int downloadMode;
    public Class<?> senderClass;
    /**
     * A class name held as a String is not checked at compile time; renaming that event class
     * needs this value changed too.
     */
    public String eventClassName;
}
