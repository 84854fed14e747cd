package com.belderix.iydcore.event.recharge;

import org.json.JSONObject;

/** Buys a store product: pData, storeUrl and orderUrl in data. */
public class ProductPurchaseEvent {

    public JSONObject data;
    public Class<?> activityClass;

    /**
     * The JSONObject is kept as passed, not copied, so later edits show here.
     */
    public ProductPurchaseEvent(JSONObject data, Class<?> activityClass) {
        this.data = data;
        this.activityClass = activityClass;
    }
}
