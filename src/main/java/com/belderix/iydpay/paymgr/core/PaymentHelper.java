package com.belderix.iydpay.paymgr.core;

import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's payment list: {"payments":[{"pay_id", "type", "id" (the product), ...}]}. Each
 * pay id names one way to pay for one product.
 */
public class PaymentHelper {

    /** No list, or one that is not the server's JSON. */
    public static final int ERROR_NO_LIST = 1;
    /** The list has no entry for the pay id. */
    public static final int ERROR_NO_ENTRY = 2;

    private final IydBaseApplication app;
    private final Class<?> owner;
    /**
     * False until setEnabled(true); while false, loadPaymentList does nothing.
     */
    private boolean enabled;
    /** The list's entries, parsed once when the list is set; null when there is no list. */
    private JSONArray payments;
    /**
     * 0 means no error; set by prepare() and getPayData().
     */
    private int errorCode;

    public PaymentHelper(IydBaseApplication app, Class<?> owner) {
        this.app = app;
        this.owner = owner;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Asks the billing server for the list; param is what the page that asked for payment sent. */
    public void loadPaymentList(String param, final PaymentListCallback callback) {
        // The callback is not called when disabled, so callers must not wait on it.
        if (!enabled) {
            return;
        }
        Map<String, String> values = new HashMap<String, String>();
        values.put("method", "billing.getPaymentList");
        values.put("merchant_id", NetConfig.getMerchantId());
        values.put("user_id", PrefUtils.getString(SPKey.USER_ID, ""));
        if (param != null) {
            values.put("param", param);
        }
        app.getHttpClient().request("https://app.bookstore.example/billing/services", owner, "getPaymentList", values,
                new NetCallback() {
                    @Override
                    public void onSuccess(int statusCode, Response response, String body) {
                        // A body that is not the list's JSON leaves no list, yet the callback
                        // still gets the body.
                        payments = parse(body);
                        callback.onLoaded(body, null);
                    }

                    @Override
                    public void onFailure(int statusCode, String message, Throwable throwable) {
                        // A failed request drops any earlier list, so old entries never outlive a
                        // failed reload.
                        payments = null;
                        callback.onLoaded(null, null);
                    }
                });
    }

    public void setData(String data) {
        // Parsed like a loaded list; null or malformed data clears the list.
        payments = parse(data);
    }

    /** The list's entries, or null when there is no list. */
    public JSONArray getPaymentList() {
        return payments;
    }

    /** The entries of a list in the server's JSON, or null when data is none or not that JSON. */
    private static JSONArray parse(String data) {
        try {
            // Null data, data that is not JSON, or JSON without a "payments" array all give null.
            return new JSONObject(data).getJSONArray("payments");
        } catch (Exception e) {
            return null;
        }
    }

    public void prepare() {
        // Call before getPayData: resets the code, so one left by an earlier pay id does not
        // linger.
        errorCode = getPaymentList() == null ? ERROR_NO_LIST : 0;
    }

    /** The entry for payId as JSON, or null (with the error code set). */
    public String getPayData(String payId) {
        JSONObject entry = find(payId);
        if (entry == null) {
            // A missing list stays the reported cause; the first error wins.
            if (errorCode == 0) {
                errorCode = ERROR_NO_ENTRY;
            }
            return null;
        }
        return entry.toString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getPayType(String payId) {
        JSONObject entry = find(payId);
        // Null when there is no entry for payId or the entry has no type.
        return entry == null ? null : entry.optString("type", null);
    }

    /**
     * Whether a type pays with the entry's own data, without an order from the billing server.
     * Every type this build pays with needs the order.
     */
    public static boolean isDirectPay(String type) {
        return false;
    }

    private JSONObject find(String payId) {
        JSONArray list = getPaymentList();
        if (list == null || payId == null) {
            return null;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.optJSONObject(i);
            // Entries that are not objects are skipped; when pay ids repeat, the first match wins.
            if (entry != null && payId.equals(entry.optString("pay_id"))) {
                return entry;
            }
        }
        return null;
    }
}
