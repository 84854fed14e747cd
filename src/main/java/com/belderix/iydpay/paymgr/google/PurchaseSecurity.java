package com.belderix.iydpay.paymgr.google;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks Google Play's signature of a purchase against the app's public key (Base64 X.509).
 */
public class PurchaseSecurity {

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty input fails the check instead of throwing.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            // Google Play signs purchase data with SHA1withRSA.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The check is over exactly the bytes signed: the purchase JSON as UTF-8.
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // A bad key, bad Base64 or a signature that cannot be read all count as not verified.
            return false;
        }
    }
}
