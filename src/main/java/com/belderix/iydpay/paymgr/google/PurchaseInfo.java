/*
 * Parses one Play purchase JSON string into fields, keeping the raw string and signature;
 * consumeProduct uses it to match a product id and to find the token to consume.
 */
package com.belderix.iydpay.paymgr.google;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {

    String type;
    String productId;
    String orderId;
    String mPackageName;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String mToken;
    String signature;
    String purchaseData;
    boolean autoRenewing;

    /**
     * Missing keys become empty strings, 0 or false; invalid JSON throws JSONException to the
     * caller.
     */
    public PurchaseInfo(String type, String purchaseData, String signature) throws JSONException {
        this.type = type;
        this.purchaseData = purchaseData;

        JSONObject o = new JSONObject(this.purchaseData);
        orderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        productId = o.optString("productId");
        purchaseTime = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // The token comes from "token" when present, otherwise from "purchaseToken", and is empty
        // when both are absent.
        mToken = o.optString("token", o.optString("purchaseToken"));
        autoRenewing = o.optBoolean("autoRenewing");

        this.signature = signature;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + type + "):" + purchaseData;
    }
}
