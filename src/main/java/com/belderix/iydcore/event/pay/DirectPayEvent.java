package com.belderix.iydcore.event.pay;

/**
 * A page asks to pay directly: data is its JSON (productId, type, data, extra), activityClass
 * the screen the page is on.
 */
public class DirectPayEvent {

    public String data;
    public Class<?> activityClass;

    /**
     * data is raw JSON text; it is not parsed or checked here.
     */
    public DirectPayEvent(String data, Class<?> activityClass) {
        this.data = data;
        this.activityClass = activityClass;
    }
}
