package com.belderix.iydcore.event.h;

/** The server's gift page for users who just upgraded. */
public class UpdateActivityEvent {

    public Class<?> targetClass;
    public String url;
    public String title;
    public String button;

    /**
     * url, title and button are stored as given; none of them is checked for null.
     */
    public UpdateActivityEvent(Class<?> targetClass, String url, String title, String button) {
        this.targetClass = targetClass;
        this.url = url;
        this.title = title;
        this.button = button;
    }
}
