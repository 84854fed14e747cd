package com.belderix.iydcore.event.web;

/** Changes the user's picture; data holds the page url. */
public class UpdateUserLogoEvent {

    public Class<?> activityClass;
    public String data;

    public UpdateUserLogoEvent(Class<?> activityClass, String data) {
        // data is the page url, stored as given without parsing.
        this.activityClass = activityClass;
        this.data = data;
    }
}
