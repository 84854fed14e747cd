package com.belderix.iydcore.event.pay;

/** Pays at once with the page's pay data. */
public class DirectPayEvent {

    public String data;
    public Class<?> activityClass;

    public DirectPayEvent(String data, Class<?> activityClass) {
        this.data = data;
        this.activityClass = activityClass;
    }
}
