// Stand-in for Google Play's billing service in the Play Store app (com.android.vending). It
// sells nothing by itself: its purchase screen answers "cancelled" unless a test has called
// pay(sku), as a person paying would. Purchases it makes are owned until consumed, and kept by
// token so the local server can check a purchase it is sent, as the app's server asks Google.
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    private static final Map<String, String> sold = new LinkedHashMap<String, String>();
    private static final Map<String, String> owned = new LinkedHashMap<String, String>();
    private static final ArrayList<String> paying = new ArrayList<String>();

    private final Context context;

    public InAppBillingStandIn(Context context) {
        this.context = context;
    }

    /** The person pays for sku at the next purchase screen that offers it. */
    public static synchronized void pay(String sku) {
        paying.add(sku);
    }

    /** The purchase data sold under token, or null when the Play Store never sold it. */
    public static synchronized String soldPurchase(String token) {
        return sold.get(token);
    }

    /**
     * What the purchase screen started from a buy intent answers: RESPONSE_CODE 1 (cancelled),
     * or, when the person pays, 0 with the signed-in purchase data of a new owned purchase.
     */
    public static synchronized Instrumentation.ActivityResult answer(Intent buyIntent) throws JSONException {
        String sku = buyIntent.getStringExtra("sku");
        Intent data = new Intent();
        if (!paying.remove(sku)) {
            data.putExtra("RESPONSE_CODE", 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String token = UUID.randomUUID().toString();
        String purchase = new JSONObject().put("orderId", "GPA." + token.substring(0, 8))
                .put("packageName", buyIntent.getStringExtra("packageName")).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                .put("purchaseToken", token).toString();
        sold.put(token, purchase);
        owned.put(token, purchase);
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase);
        // The signature is empty; Google Play sends an RSA signature of the purchase data.
        data.putExtra("INAPP_DATA_SIGNATURE", "");
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            // Each detail has only productId and type; Google Play's also carry price, title and
            // description.
            details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"" + type + "\"}");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        for (String purchase : owned.values()) {
            if (purchase.contains("\"productId\":" + JSONObject.quote(sku))) {
                bundle.putInt("RESPONSE_CODE", 7);
                return bundle;
            }
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // Every owned purchase is listed and type, package and continuationToken are ignored,
        // where Google Play filters by type and package.
        for (String purchase : owned.values()) {
            try {
                skus.add(new JSONObject(purchase).getString("productId"));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            data.add(purchase);
            signatures.add("");
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? 0 : 8;
    }
}
