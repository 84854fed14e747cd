package com.belderix.iydcore.event.web;

/** Reads the PDF book bookid. */
public class PdfReadEvent {

    public Class<?> activityClass;
    public String bookId;
    public String option;
    public String refData;

    /**
     * option and refData are passed on as raw strings, unchecked here.
     */
    public PdfReadEvent(Class<?> activityClass, String bookId, String option, String refData) {
        this.activityClass = activityClass;
        this.bookId = bookId;
        this.option = option;
        this.refData = refData;
    }
}
