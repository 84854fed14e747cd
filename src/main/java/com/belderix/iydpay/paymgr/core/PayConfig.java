package com.belderix.iydpay.paymgr.core;

/**
 * The app's id at the app-store billing (the "iap" payment types).
 */
public class PayConfig {

    public static String getAppId() {
        return "YOUR_IAP_APP_ID";
    }
}
