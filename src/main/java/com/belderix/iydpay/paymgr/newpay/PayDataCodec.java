package com.belderix.iydpay.paymgr.newpay;

import android.text.TextUtils;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The direct-pay data a page sends, the order request to the billing server and the results.
 */
public class PayDataCodec {

    /** The page's {productId, type, data, extra}, or null when it is not JSON. */
    public static DirectPayData parseDirectPayData(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            DirectPayData data = new DirectPayData();
            // Missing keys give empty strings, not null.
            data.productId = obj.optString("productId");
            data.type = obj.optString("type");
            data.data = obj.optString("data");
            data.extra = obj.optString("extra");
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject toJson(DirectPayResultData result) {
        try {
            // A null value leaves that key out of the JSON.
            return new JSONObject().put("orderId", result.orderId).put("message", result.message)
                    .put("detail", result.detail).put("extra", result.extra).put("status", result.status);
        } catch (Exception e) {
            return null;
        }
    }

    /** Asks the billing server to make the order; false when the request could not be made. */
    public static boolean makePayment(String type, String productId, Map<String, String> params, NetCallback callback,
                                      IydBaseApplication app, String extra) {
        try {
            Map<String, String> values = new HashMap<String, String>();
            values.put("method", "billing.makePayment");
            values.put("payment_type", type);
            values.put("product_id", productId);
            values.put("merchant_id", NetConfig.getMerchantId());
            values.put("user_id", PrefUtils.getString(SPKey.USER_ID, ""));
            values.put("make_order", "true");
            if (!TextUtils.isEmpty(extra)) {
                values.put("extendedMsg", extra);
            }
            // Channel params go in last, so a key they share with the fields above replaces that
            // field.
            if (params != null) {
                values.putAll(params);
            }
            // This only starts the request; its outcome reaches callback. True means sent, not
            // paid.
            app.getHttpClient().request("https://app.bookstore.example/billing/services", DirectGooglePayActivity.class,
                    "makePayment", values, callback);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /** The data a channel echoes with its result: the order's id from the server's answer. */
    public static String getPayName(String response, String type) {
        try {
            // Example: a response {"order_id":"A1"} with type "qq-pay" gives
            // {"orderId":"A1","type":"qq-pay"}. A response that is not JSON gives null.
            return new JSONObject().put("orderId", new JSONObject(response).optString("order_id")).put("type", type).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads back the order id written by getPayName; null when json cannot be parsed.
     */
    public static PayTransferData parseTransferData(String json) {
        PayTransferData data = new PayTransferData();
        try {
            data.orderId = new JSONObject(json).optString("orderId");
        } catch (Exception e) {
            return null;
        }
        return data;
    }
}
