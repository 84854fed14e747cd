/*
 * Runs one payment session in an activity. onCreate reads the request extras, checks the user,
 * merchant and pay ids, and registers two broadcast receivers before loading the payment list
 * through PaymentHelper. The load callback posts a message to the main-thread handler, which
 * resolves the pay type and calls startPay; for "google-pay" that creates a PayHandler channel and
 * calls initPay. After that the channel drives the session through status broadcasts: status 1
 * triggers a server makePayment request whose response goes back to the channel, and the other
 * statuses fill the receipt fields and end the activity through finishWithCode and
 * finishWithResult.
 */
package com.belderix.iydpay.paymgr.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.belderix.iydpay.paymgr.ChannelPayManager;
import com.belderix.iydpay.paymgr.PayHandler;
import com.belderix.iydpay.paymgr.PayHandlerFactory;
import com.belderix.iydpay.paymgr.ui.DialogFactory;
import com.belderix.iydpay.recharge.PayReporter;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.IydLog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class IydGooglePayActivity extends IydBaseActivity {

    /**
     * Milliseconds from the start of initPayment to the payment-list callback, set in init; being
     * static, it keeps the last run's value after this activity is gone.
     */
    public static long initElapsedMillis;
    /**
     * Wall-clock start of onCreate; printTime logs elapsed milliseconds against it.
     */
    public static long time;

    private void printTime(String from) {
        Log.e("weixin", from + (System.currentTimeMillis() - time));
    }

    @Override
    public void onCreate(Bundle arg0) {
        // Taken before super.onCreate so the logged times include the base class setup.
        time = System.currentTimeMillis();
        super.onCreate(arg0);
        printTime("onCreate");

        setAutoRef(false);

        // Must be called before any content view is set, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both receivers are registered before init starts the payment, so broadcasts sent during
        // the flow reach this activity.
        registerStatusReceiver();
        registerPayReceiver();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A missing key sets its field to null; extendedMsg loses its "" default this way, and
        // requestPayment's isEmpty check covers that.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            param = bundle.getString("param");
            cardNum = bundle.getString("cardnum");
            cardPass = bundle.getString("cardpass");
            payId = bundle.getString("pay_id");
            extendedMsg = bundle.getString("extendedMsg");
            payData = bundle.getString("payData");
        }
        // These are filled only by parseTransferData, and finishWithResult falls back to receipt
        // when it is not given one.
        receipt = null;
        receiptMessage = null;
        receiptTip1 = null;
        receiptTip2 = null;
        merchantId = NetConfig.getMerchantId();
        userId = PrefUtils.getString(SPKey.USER_ID, "");
        IydLog.i("IydpayActivity, accId:" + userId);

        // Only null counts as missing here; an empty id passes. On failure the dialog's button
        // finishes with code -1, and because type is still null that maps to result -1.
        if (userId == null || merchantId == null || payId == null) {
            showErrorDialog("\u7528\u6237\u53c2\u6570\u4e0d\u5168");
            return;
        }

        init();
    }

    String extendedMsg = "";

    PaymentHelper payHelper;

    /**
     * The callback does not start payment directly; it posts initMessageWhat so loadPayType runs
     * on the main looper whichever thread delivers onLoaded.
     */
    void init() {
        final long startMillis = System.currentTimeMillis();
        initPayment(new PaymentListCallback() {
            @Override
            public void onLoaded(String buyUrl, String orderId) {
                initElapsedMillis = System.currentTimeMillis() - startMillis;
                printTime("init() getPaymentList");
                Log.e("devuser", "IydpayActivity init() ");
                handler.sendEmptyMessage(initMessageWhat);
            }
        });
    }

    /**
     * Builds a fresh PaymentHelper on each call, so a retry from the network dialog starts clean.
     * With no payData it loads the list for param; otherwise it seeds the helper with payData and
     * calls back at once. An exception still calls onLoaded, and startPay then sees a null payment
     * list and offers a retry.
     */
    private void initPayment(final PaymentListCallback callback) {

        payHelper = new PaymentHelper(mApp, this.getClass());
        payHelper.setEnabled(true);

        try {
            if (TextUtils.isEmpty(payData)) {
                payHelper.loadPaymentList(param, callback);
            } else {
                payHelper.setData(payData);
                callback.onLoaded(payData, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLoaded(payData, null);
        }
        return;
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Retry reruns init, which reloads the
     * list; cancel finishes with code -1.
     */
    private void showNetworkErrorDialog() {
        AlertDialog.Builder builder = DialogFactory.createAlertDialogBuilder(getRootActivity());
        builder.setCancelable(false);
        builder.setMessage("\u8054\u7f51\u5931\u8d25\uff0c\u662f\u5426\u91cd\u8bd5\uff1f");
        builder.setTitle("\u9519\u8bef");
        builder.setPositiveButton("\u91cd\u8bd5", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                init();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishWithCode(-1);
                dialog.dismiss();
            }
        });

        try {
            builder.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a loaded helper. It calls prepare before getPayData(payId) and checks that both type
     * and order data exist. Only "google-pay" goes on to a channel; any other type returns with
     * nothing shown.
     */
    private void startPay(String type) {
        if (payHelper == null) {
            return;
        }
        if (payHelper.getPaymentList() == null) {
            showNetworkErrorDialog();
            return;
        }
        payHelper.prepare();
        orderData = payHelper.getPayData(payId);

        logDebug("pay_id:" + payId);
        logDebug("type:" + type);
        logDebug("data:" + orderData);

        if (type == null || orderData == null) {
            showErrorDialog("\u8ba1\u8d39\u6570\u636e\u9519\u8bef:" + payHelper.getErrorCode());
            return;
        }

        if ("google-pay".equals(type)) {
            showLoading("\u83b7\u53d6\u8ba2\u5355\u4e2d......");
            payChannel = PayHandlerFactory.create(type, this);
            // Hides the spinner when the factory has no channel for this type; the activity stays
            // open.
            if (payChannel == null) {
                showLoading(null);
                return;
            }

            // From here the session advances only through the broadcasts handled by
            // PayStatusReceiver and PayDataReceiver.
            payChannel.initPay(this, orderData);
        }
    }

    /**
     * Any error dialog ends the activity when confirmed. A failure to show it is swallowed, and
     * then the activity is not finished from here.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = DialogFactory.createAlertDialogBuilder(getRootActivity());
        builder.setCancelable(false);
        builder.setMessage(msg);
        builder.setTitle("\u9519\u8bef");
        builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finishWithCode(-1);
                dialog.dismiss();
            }
        });
        try {
            builder.create().show();
        } catch (Exception e) {
        }
    }

    private PayHandler payChannel;

    /**
     * Lets the channel finish flows it started with startActivityForResult from this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("requestCode = " + requestCode);
        logDebug("resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (payChannel != null) {
            payChannel.handleActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Both receivers are unregistered here, matching their registration in onCreate. Channels that
     * are ChannelPayManager instances also get a destroy callback.
     */
    public void onDestroy() {
        super.onDestroy();
        unregisterStatusReceiver();
        unregisterPayReceiver();

        if (payChannel != null) {
            if (payChannel instanceof ChannelPayManager) {
                ((ChannelPayManager) payChannel).onDestroy(this);
            }
        }
    }

    private void logDebug(String logStr) {
        IydLog.e("IydpayActivity", logStr);
    }

    /**
     * Follows getParent() up to the outermost activity; every dialog in this class is built on
     * that activity.
     */
    Activity getRootActivity() {
        if (getParent() != null)
            return getRootActivity(getParent());
        else
            return this;
    }

    /**
     * Recursive step: returns the first activity in the chain whose parent is null.
     */
    Activity getRootActivity(Activity activity) {
        if (activity.getParent() != null)
            return getRootActivity(activity.getParent());
        else
            return activity;
    }

    /**
     * Posts a billing.makePayment request and returns false only if building or sending it throws;
     * network results go to callback. Channel params are added last, so they replace the defaults;
     * for example, params {"v":"3"} send v=3.
     */
    private boolean requestPayment(final String type, String pid, Map<String, String> params,
            NetCallback callback) {
        try {
            Map<String, String> values = new HashMap<String, String>();

            values.put("method", "billing.makePayment");
            values.put("payment_type", type);
            // extendedMsg is sent only when it holds real text, not empty or the literal null
            // strings.
            if (!TextUtils.isEmpty(extendedMsg) && !"null".equals(extendedMsg) && !"NULL".equals(extendedMsg)) {
                values.put("extendedMsg", extendedMsg);
            }
            values.put("product_id", pid);

            values.put("merchant_id", merchantId);
            values.put("user_id", userId);
            values.put("v", "2");
            values.put("includeReceipt", "1");
            values.put("make_order", "true");

            // A null type throws here, and the outer catch turns that into a false return.
            if (type.equals("iap") || type.equals("iap-rlw")
                    || type.equals("iap-monthly")) {
                values.put("app_id", PayConfig.getAppId());
            } else if (type.equals("eco-pay")) {
                values.put("sdk_version", "2.0");
            }

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    values.put(entry.getKey(), entry.getValue());
                }
            }

            mApp.getHttpClient().request("https://app.bookstore.example/billing/services",
                    IydGooglePayActivity.class, "getPayment", values, callback);
            logDebug("getPayment上行:" + values);
            // This JSON copy exists only for the debug log, so a failure here does not affect the
            // request.
            try {
                JSONObject obj = new JSONObject();
                for (Map.Entry<String, String> entry : values.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue());
                }
                logDebug("getPayment json" + obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    ProgressDialog progressDialog = null;

    /**
     * A null message dismisses the dialog. Otherwise it reuses one lazily created spinner, updates
     * its text and shows it only if hidden. Nothing is shown once the activity is finishing, which
     * keeps the dialog from attaching to a window that is going away.
     */
    private void showProgress(String msg) {
        try {
            if (msg == null) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                return;
            }

            if (this.isFinishing()) {
                logDebug("ProgressDialogShow Activity has finish！");
                return;
            }

            if (progressDialog == null) {
                progressDialog = DialogFactory.createProgressDialog(getRootActivity());
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }

            progressDialog.setMessage(msg);

            if (progressDialog.isShowing()) {
                return;
            }

            try {
                progressDialog.show();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoading(String msg) {
        showProgress(msg);
    }

    /**
     * Maps session outcomes to activity results, but only when type is "google-pay"; any other or
     * null type yields -1. Codes 1 and 2 give result 2 with the receipt, -1 gives -1, -2 gives -2
     * with the receipt, and anything else, such as 0, gives RESULT_CANCELED with a failure
     * message.
     */
    private void finishWithCode(int code) {
        if ("google-pay".equals(type)) {
            if (code == 1 || code == 2) {
                finishWithResult(2, receipt, new String[] {
                        ""
                });
            } else if (code == -1) {
                finishWithResult(-1, null, null);
            } else if (code == -2) {
                finishWithResult(-2, receipt, new String[] {
                        ""
                });
            } else {
                finishWithResult(RESULT_CANCELED, null, new String[] {
                        "\u5145\u503c\u5931\u8d25"
                });
            }
            return;
        }
        finishWithResult(-1, null, null);
    }

    /**
     * An explicit receipt wins over the field. tips[0], tips[1] and tips[2] become the message,
     * tip1 and tip2 extras. The progress dialog is dismissed before finish so it does not outlive
     * the window.
     */
    private void finishWithResult(int result, String receipt, String[] tips) {
        Intent intent = new Intent();
        if (receipt != null) {
            intent.putExtra("receipt", receipt);
        } else if (this.receipt != null) {
            intent.putExtra("receipt", this.receipt);
        }
        if (tips != null) {
            int length = tips.length;
            if (length > 0)
                intent.putExtra("message", tips[0]);
            if (length > 1 && tips[1] != null)
                intent.putExtra("tip1", tips[1]);
            if (length > 2 && tips[2] != null)
                intent.putExtra("tip2", tips[2]);
        }
        setResult(result, intent);

        showProgress(null);
        finish();
    }

    String orderData;
    String type;

    String receipt;
    String receiptMessage;
    String receiptTip1;
    String receiptTip2;

    String param;
    String payId;
    String payData;
    String merchantId;
    String userId;
    String cardNum;
    String cardPass;

    /**
     * Message code linking the init callback to the handler below.
     */
    final int initMessageWhat = 3011;

    @Override
    protected void onPause() {
        // Dismisses the spinner whenever the activity leaves the foreground.
        showProgress(null);
        super.onPause();
    }

    /**
     * Wraps a makePayment response for the channel. {"receipt_data":"R","message":"M"} becomes
     * {"receipt_data":"{\"type\":T,\"receipt_data\":\"R\"}","receipt_message":"M","receipt_tip1":"","receipt_tip2":""}.
     * Input that is not JSON or lacks receipt_data returns "".
     */
    private String buildPayData(String payData, String type) {
        String data = "";
        try {
            JSONObject obj = new JSONObject(payData);
            JSONObject receipt = new JSONObject();
            JSONObject transfer = new JSONObject();

            receipt.put("type", type);
            receipt.put("receipt_data", obj.getString("receipt_data"));

            transfer.put("receipt_data", receipt.toString());
            transfer.put("receipt_message", obj.optString("message"));
            transfer.put("receipt_tip1", obj.optString("tip1"));
            transfer.put("receipt_tip2", obj.optString("tip2"));

            data = transfer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(Message msg) {
            if (msg.what == initMessageWhat) {
                // Drops the message if the activity was finished while the list was loading, for
                // example by a dialog button.
                if (isFinishing()) {
                    return;
                }
                loadPayType();
            }
        }
    };

    /**
     * Stores the resolved type that later steps read. If no type is found nothing more happens and
     * the activity stays open.
     */
    private void loadPayType() {

        type = payHelper.getPayType(payId);
        if (type == null) {
            return;
        }
        startPay(type);
    }

    /**
     * Empty input leaves the fields unchanged. optString turns missing keys into "", so after a
     * parse receipt is "" rather than null and finishWithResult still adds a receipt extra.
     */
    private void parseTransferData(String transferData) {
        if (TextUtils.isEmpty(transferData)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(transferData);
            receipt = obj.optString("receipt_data");
            receiptMessage = obj.optString("receipt_message");
            receiptTip1 = obj.optString("receipt_tip1");
            receiptTip2 = obj.optString("receipt_tip2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the channel's status codes. 1 starts the order request. 0 is init failure and 3 is
     * payment failure, both finishing with code 0. 2 is success and 5 and 8 are other completions,
     * all finishing with code 2. 4 is cancel (-1) and 6 is -2.
     */
    class PayStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as -1, which matches no case, so the broadcast is ignored.
            int status = intent.getIntExtra("status", -1);
            // status codes broadcast on "cn.velvinor.paymgr.action"
            switch (status) {
                case 1: {
                    String pay_data = intent.getStringExtra("pay_data");
                    // some channel types pay directly with the broadcast data
                    boolean flag = PaymentHelper.isDirectPay(type);

                    if (flag) {
                        Bundle bundle = new Bundle();
                        bundle.putString("payData", pay_data);
                        bundle.putString("type", type);
                        payChannel.startPay(IydGooglePayActivity.this, null, null, bundle);
                        return;
                    }
                    // The product id comes from the "id" field of pay_data. If parsing fails it
                    // stays null and is still sent.
                    String buyUrl = null;
                    try {
                        JSONObject obj = new JSONObject(pay_data);
                        buyUrl = obj.getString("id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (payChannel == null) {
                        PayReporter.reportFailure(mApp, false, "\u6a21\u5757\u9500\u6bc1", type);
                        return;
                    }
                    Map<String, String> params = payChannel.getPayParams();
                    // Every failure path below rebroadcasts status 3 with empty transfer data, so
                    // it ends through case 3 as a reported failure with code 0.
                    boolean initQuery = requestPayment(type, buyUrl, params, new NetCallback() {
                        @Override
                        public void onFailure(int statusCode, String error, Throwable throwable) {
                            logDebug("PayReceiver onFailure statusCode = " + statusCode + " error=" + error);
                            PayReporter.reportFailure(mApp, false, error, type);
                            Intent intent = new Intent();
                            intent.putExtra("status", 3);
                            intent.putExtra("transfer_data", "");
                            intent.setAction("cn.velvinor.paymgr.action");
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onSuccess(int statusCode, Response response, String data) {
                            logDebug("PayReceiver onSuccess data = " + data);
                            if (TextUtils.isEmpty(data)) {
                                PayReporter.reportFailure(mApp, true,
                                        "makePayment\u83b7\u53d6\u6570\u636e\u4e3a\u7a7a", type);
                                Intent intent = new Intent();
                                intent.putExtra("status", 3);
                                intent.putExtra("transfer_data", "");
                                intent.setAction("cn.velvinor.paymgr.action");
                                sendBroadcast(intent);
                                return;
                            }
                            logDebug("PayReceiver PAY_INIT_SUCCESS data = " + data);
                            // The channel receives both the raw response and the wrapped transfer
                            // form built by buildPayData.
                            String payData = buildPayData(data, type);

                            Bundle bundle = new Bundle();
                            bundle.putString("payData", data);
                            bundle.putString("type", type);
                            payChannel.startPay(IydGooglePayActivity.this, data, payData, bundle);
                        }
                    });
                    if (!initQuery) {
                        PayReporter.reportFailure(mApp, false, "\u83b7\u53d6\u6570\u636e\u9519\u8bef", type);
                        Intent failIntent = new Intent();
                        failIntent.putExtra("status", 3);
                        failIntent.putExtra("transfer_data", "");
                        failIntent.setAction("cn.velvinor.paymgr.action");
                        sendBroadcast(failIntent);
                    }
                }
                    break;
                case 0: {
                    finishWithCode(0);
                    PayReporter.reportFailure(mApp, false, "\u521d\u59cb\u5316\u5931\u8d25", type);
                }
                    break;

                // Only this case reports success; 5 and 8 finish the same way without a report.
                case 2: {
                    PayReporter.reportSuccess(mApp, type);
                    String transferData = intent.getStringExtra("transfer_data");
                    parseTransferData(transferData);
                    finishWithCode(1);
                }
                    break;

                case 5: {
                    String transferData = intent.getStringExtra("transfer_data");
                    parseTransferData(transferData);
                    finishWithCode(2);
                }
                    break;

                case 3: {

                    String transferData = intent.getStringExtra("transfer_data");
                    String error = intent.getStringExtra("error");
                    PayReporter.reportFailure(mApp, true, error, type);
                    parseTransferData(transferData);
                    finishWithCode(0);
                }
                    break;

                case 4: {
                    PayReporter.reportCancel(mApp, type);
                    String transferData = intent.getStringExtra("transfer_data");
                    parseTransferData(transferData);
                    finishWithCode(-1);
                }
                    break;

                case 6: {
                    String transferData = intent.getStringExtra("transfer_data");
                    parseTransferData(transferData);
                    finishWithCode(-2);
                }
                    break;

                case 8: {
                    String transferData = intent.getStringExtra("transfer_data");
                    parseTransferData(transferData);
                    finishWithCode(2);
                }
                    break;

            }
        }
    }

    /**
     * Forwards the "data" extra from the SDK result action to the active channel.
     */
    class PayDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String data = intent.getStringExtra("data");
            payChannel.onSdkResult(IydGooglePayActivity.this, data);

        }

    }

    /**
     * Replaced by a new instance when registered, so the instance that unregister sees is the one
     * that was registered.
     */
    private PayStatusReceiver statusReceiver = new PayStatusReceiver();

    private void registerStatusReceiver() {
        statusReceiver = new PayStatusReceiver();
        registerAppReceiver(statusReceiver, new IntentFilter("cn.velvinor.paymgr.action"));
    }

    /**
     * From Android 13, dynamically registered receivers must declare export; RECEIVER_NOT_EXPORTED
     * blocks broadcasts from other apps.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
    }

    private PayDataReceiver payDataReceiver = new PayDataReceiver();

    private void registerPayReceiver() {
        payDataReceiver = new PayDataReceiver();
        registerAppReceiver(payDataReceiver, new IntentFilter("cn.velvinor.paymgr.sdk.pay.action"));
    }

    private void unregisterPayReceiver() {
        if (payDataReceiver != null) {
            unregisterReceiver(payDataReceiver);
        }
    }

    /**
     * Back uses default handling, so the activity finishes with whatever result was last set, or
     * RESULT_CANCELED with no data if none was set.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
