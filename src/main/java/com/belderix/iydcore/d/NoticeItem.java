package com.belderix.iydcore.d;

/** A notice the server shows at a place (position) in the app. */
public class NoticeItem {

    /**
     * These are plain fields with no checks, so each stays null until set.
     */
    public String id;
    public String name;
    public String position;
    public String info;
    public String style;
}
