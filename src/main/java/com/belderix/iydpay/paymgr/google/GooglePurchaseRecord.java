/*
 * Holds one stored purchase: its raw data, signature and developer payload.
 */
package com.belderix.iydpay.paymgr.google;

public class GooglePurchaseRecord {

    String purchaseData;

    String signature;

    String developerPayload;
}
