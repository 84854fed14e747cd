/*
 * Re-sends locally stored purchase records to the server for verification whenever a broadcast
 * arrives, then trims the local store according to the reply. Records are loaded through
 * GooglePayService and packed into a JSON array of data and signature pairs. The array is posted
 * with verifyPurchase, and the success callback then clears the store, rewrites it with a subset,
 * or leaves it as it is. A network failure or an unreadable reply leaves the stored records in
 * place for the next broadcast.
 */
package com.belderix.iydpay.paymgr.google;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belderix.iydtools.app.IydBaseReceiver;
import com.belderix.iydtools.net.NetCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayVerifyReceiver extends IydBaseReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        GooglePayService.printLog("GooglePayVerifyReceiver onReceive 11111");
        // Nothing stored means nothing to verify, and a null list is treated the same as an empty
        // one.
        List<GooglePurchaseRecord> purchases = GooglePayService.loadPurchases();
        if (purchases == null || purchases.size() == 0) {
            GooglePayService.printLog("GooglePayVerifyReceiver onReceive 22222");
            return;
        }
        JSONArray googlePayArray = new JSONArray();
        for (GooglePurchaseRecord purchase : purchases) {
            try {
                JSONObject purchaseObject = new JSONObject();
                // purchaseData must be JSON text. A record whose data fails to parse throws
                // JSONException and is left out of the array, while the other records are still
                // sent.
                purchaseObject.put("inapp_purchase_data", new JSONObject(purchase.purchaseData));
                purchaseObject.put("inapp_data_signature", purchase.signature);
                googlePayArray.put(purchaseObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GooglePayService.printLog("GooglePayVerifyReceiver onReceive googlePayArray=" + googlePayArray);
        // This is reached when every record failed to parse, so no request is made and the store
        // is not changed.
        if (googlePayArray.length() == 0) {
            GooglePayService.printLog("GooglePayVerifyReceiver onReceive 33333");
            return;
        }
        GooglePayService.verifyPurchase(googlePayArray.toString(), new NetCallback() {
            @Override
            public void onFailure(int statusCode, String s, Throwable error) {
                // Failure does nothing besides logging, so the stored records stay for a later
                // attempt.
                GooglePayService.printLog("GooglePayVerifyReceiver onReceive onFailure");

            }

            @Override
            public void onSuccess(int statusCode, Response headers, String s) {
                GooglePayService.printLog("GooglePayVerifyReceiver onReceive onSuccess s=" + s);
                // An empty body returns before parsing and leaves the store unchanged. A body
                // without an integer flag throws and ends in the catch below, also leaving the
                // store unchanged.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int flag = jsonObject.getInt("flag");
                    if (flag == 1) {// flag为1时清空本地保存的购买记录
                        GooglePayService.printLog("GooglePayVerifyReceiver onReceive flag == 1");
                        GooglePayService.clearPurchaseFile();
                    } else {
                        GooglePayService.printLog("GooglePayVerifyReceiver onReceive flag != 1");
                        List<GooglePurchaseRecord> saveList = new ArrayList<>();
                        // Any other flag means some records are still pending. The reply's data
                        // array lists the ones to keep, and they are matched to stored records by
                        // developerPayload.
                        JSONArray googleArray = jsonObject.getJSONArray("data");
                        GooglePayService.printLog("GooglePayVerifyReceiver onReceive googleArray =" + googleArray.toString());
                        // An empty data array is taken to mean nothing needs keeping, so the whole
                        // store is cleared.
                        if (googleArray == null || googleArray.length() == 0) {
                            GooglePayService.clearPurchaseFile();
                            GooglePayService.printLog("GooglePayVerifyReceiver onReceive googleArray = null");
                            return;
                        }
                        // Each reply entry is compared against every stored record, so a payload
                        // listed twice in the reply adds its record twice. For example, stored
                        // payloads A, B and C with reply data [{developerPayload: B}] give
                        // saveList [B]. Entries with a missing or empty developerPayload match
                        // nothing.
                        for (int i = 0; i < googleArray.length(); i++) {
                            JSONObject object = googleArray.getJSONObject(i);
                            String developerPayload = object.optString("developerPayload");
                            if (!TextUtils.isEmpty(developerPayload)) {
                                for (GooglePurchaseRecord purchase : purchases) {
                                    if (developerPayload.equals(purchase.developerPayload))
                                        saveList.add(purchase);
                                }
                            }
                        }
                        // If no reply entry matched a stored record, the store is cleared rather
                        // than rewritten with an empty list.
                        if (saveList.size() != 0) {
                            GooglePayService.printLog("GooglePayVerifyReceiver onReceive saveList size=" + saveList.size());
                            GooglePayService.rewritePurchases(saveList);
                        } else {
                            GooglePayService.printLog("GooglePayVerifyReceiver onReceive saveList == 0");
                            GooglePayService.clearPurchaseFile();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, app);
    }
}
