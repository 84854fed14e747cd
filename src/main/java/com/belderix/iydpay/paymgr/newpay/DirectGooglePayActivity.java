/*
 * Runs one direct in-app payment: it reads a serialized request from the "directPayData" extra,
 * checks it, picks a PayHandler by type and starts its initialization. From then on, control
 * arrives as broadcasts. An init-success status triggers a server order request through
 * PayDataCodec.makePayment, and a good response starts the handler's payment. Each final status
 * goes through payFinish into DirectPayResultActivity, and this activity then finishes. The
 * receivers and callbacks share payHandler, payType, productId and payResult. Both receivers are
 * registered in onCreate before initPay and are unregistered in onDestroy.
 */
package com.belderix.iydpay.paymgr.newpay;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.belderix.iydpay.paymgr.PayHandler;
import com.belderix.iydpay.paymgr.PayHandlerFactory;
import com.belderix.iydpay.paymgr.ui.DialogFactory;
import com.belderix.iydpay.recharge.PayReporter;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.event.PayFinishEvent;
import com.belderix.iydtools.event.PayCloseEvent;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.utils.IydLog;

import java.util.Map;

import okhttp3.Response;

import org.json.JSONObject;

public class DirectGooglePayActivity extends IydBaseActivity {

    /**
     * Parsed request; kept because the init-success branch later passes its extra value to
     * makePayment.
     */
    private DirectPayData directPayData = null;
    private PayHandler payHandler = null;
    private String payType;
    private String productId;
    ProgressDialog progressDialog = null;
    private String price = "";

    /**
     * Set from the "transfer_data" extra by each terminal status broadcast, and read only for its
     * orderId when the result screen is built; stays null for an init failure.
     */
    private PayTransferData payResult;

    @SuppressWarnings("unused")
    private boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        // Every early exit here happens before any receiver is registered, so onDestroy's
        // unregister calls find null fields and skip unregistering.
        Bundle bundle = getIntent().getExtras();
        String directPayDataStr = null;
        if (bundle != null) {
            directPayDataStr = bundle.getString("directPayData");
        }
        logDebug("onCreate directPayDataStr=" + directPayDataStr);
        if (TextUtils.isEmpty(directPayDataStr)) {
            ToastUtils.show(mApp, "付费数据为空");
            finish();
            return;
        }
        directPayData = PayDataCodec.parseDirectPayData(directPayDataStr);
        if (directPayData == null) {
            ToastUtils.show(mApp, "mDirectPayData 为null");
            finish();
            return;
        }
        logDebug("onCreate mDirectPayData=" + directPayData);
        if (TextUtils.isEmpty(directPayData.getProductId())) {
            ToastUtils.show(mApp, "productId为空");
            finish();
            return;
        }
        if (TextUtils.isEmpty(directPayData.getType())) {
            ToastUtils.show(mApp, "付费类型为空");
            finish();
            return;
        }

        // Cached as fields because the receivers and payFinish read them after onCreate returns.
        payType = directPayData.getType();
        productId = directPayData.getProductId();

        // Best-effort read of the "price" key from the data JSON; a parse error is swallowed and
        // price stays the empty string.
        try {
            String payDataStr = directPayData.getData();
            JSONObject object = new JSONObject(payDataStr);
            price = object.optString("price");
        } catch (Exception e) {
        }

        active = true;
        // Registered before initPay is called, so any status broadcast sent from that point
        // reaches this activity.
        registerStatusReceiver();
        registerSdkReceiver();
        logDebug("onCreate app pay");
        showProgress("获取订单中...");
        // A null handler means the type is unsupported; finish is called and onPause hides the
        // dialog shown just above.
        payHandler = PayHandlerFactory.create(payType, this);
        if (payHandler == null) {
            ToastUtils.show(mApp, "暂时不支持该支付方式");
            finish();
            return;
        }
        // The handler reports the init outcome as status 0 or 1 on the action PayStatusReceiver
        // listens to.
        payHandler.initPay(this, directPayData.getData());
    }

    @Override
    protected void onDestroy() {
        logDebug("onDestroy");
        // Each unregister checks for null first, so this also works after an early finish in
        // onCreate.
        unregisterStatusReceiver();
        unregisterSdkReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        logDebug("onPause");
        // Any pause hides the dialog, because null means hide.
        showProgress(null);
        super.onPause();
    }

    // result: 1 成功, 2 进行中, 0 失败, -1 用户取消, -2 支付无结果
    public void payFinish(int result) {
        // Maps a handler result to a result-screen status. For "google-pay", 1 and 2 both become 2
        // with message {""}, which is empty and so never set. -1 stays -1, which only finishes. -2
        // stays -2, and anything else becomes 0 with a failure message. Other types always get -1,
        // so the activity just closes.
        logDebug("payFinish");
        if ("google-pay".equals(payType)) {
            logDebug("payFinish 11111");
            if (result == 1 || result == 2) {
                startPayResultActivity(2, new String[]{""});
            } else if (result == -1) {
                startPayResultActivity(-1, null);
            } else if (result == -2) {
                startPayResultActivity(-2, new String[]{""});
            } else {
                startPayResultActivity(0, new String[]{"充值失败"});
            }
        } else {
            logDebug("payFinish 6666");
            startPayResultActivity(-1, null);
        }
    }

    private void startPayResultActivity(int status, String[] results) {
        logDebug("startPayResultActivity");
        // Only 0, 1, 2 and -2 open the result screen; any other status, such as -1, just finishes.
        if (status != 1 && status != 0 && status != 2 && status != -2) {
            finish();
            return;
        }
        DirectPayResultData directPayResultData = new DirectPayResultData();
        // The order id is copied only when transfer data was parsed and holds a non-empty orderId.
        if (payResult != null && !TextUtils.isEmpty(payResult.orderId)) {
            directPayResultData.setOrderId(payResult.orderId);
        }
        // Array positions map to fields: index 0 is the message, 1 the detail and 2 the extra.
        // Empty entries are skipped, so {"充值失败"} sets only the message.
        if (results != null) {
            for (int i = 0; i < results.length; i++) {
                if (TextUtils.isEmpty(results[i])) {
                    continue;
                }
                switch (i) {
                    case 0:
                        directPayResultData.setMessage(results[i]);
                        break;
                    case 1:
                        directPayResultData.setDetail(results[i]);
                        break;
                    case 2:
                        directPayResultData.setExtra(results[i]);
                        break;
                }
            }
        }
        directPayResultData.setStatus(status);
        logDebug("startPayResultActivity directPayResultData=" + directPayResultData);
        // If toJson returns null, the result extra is passed as null.
        JSONObject resultObj = PayDataCodec.toJson(directPayResultData);
        String directPayResultStr = null;
        if (resultObj != null) {
            directPayResultStr = resultObj.toString();
        }
        // The original request string is read again from the launching intent and forwarded
        // unchanged, so the result screen gets both the request and the result.
        Bundle bundle = getIntent().getExtras();
        String directDataStr = null;
        if (bundle != null) {
            directDataStr = bundle.getString("directPayData");
        }

        Intent intent = new Intent();
        Bundle bundelData = new Bundle();
        bundelData.putString("directPayData", directDataStr);
        logDebug("startPayResultActivity directPayDataStr=" + directDataStr);
        bundelData.putString("directPayResultStr", directPayResultStr);
        logDebug("startPayResultActivity directPayResultStr=" + directPayResultStr);
        intent.putExtras(bundelData);
        intent.setClass(this, DirectPayResultActivity.class);
        startActivity(intent);
        logDebug("startPayResultActivity end");
        // Dismisses the dialog before finishing so it is not left attached to a finishing
        // activity.
        showProgress(null);
        finish();
    }

    private PayStatusReceiver statusReceiver = null;

    private void registerStatusReceiver() {
        statusReceiver = new PayStatusReceiver();
        // The same action is used by the handler's broadcasts and by the status-3 rebroadcasts
        // below.
        IntentFilter intentFilter = new IntentFilter("cn.velvinor.paymgr.action");
        registerLocalReceiver(statusReceiver, intentFilter);
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // RECEIVER_NOT_EXPORTED exists only from API 33; there the receiver is registered as not
        // visible to other apps.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    private void unregisterStatusReceiver() {
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
            // Clearing the field makes a repeated call a no-op.
            statusReceiver = null;
        }
    }

    class PayStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "status" gives -1, which matches no case, so the broadcast is ignored.
            int status = intent.getIntExtra("status", -1);
            switch (status) {
                case 0: //PayUtil.PAY_INIT_FAIL
                    logDebug("PayReceiver PayUtil.PAY_INIT_FAIL");
                    // payFinish starts the result screen and calls finish, but execution
                    // continues, so the failure is still reported.
                    payFinish(0);
                    PayReporter.reportFailure(mApp, false, "初始化失败", payType);
                    break;
                case 1:
                    logDebug("PayReceiver PayUtil.PAY_INIT_SUCCESS");
                    if (payHandler == null) {
                        PayReporter.reportFailure(mApp, false, "模块销毁", payType);
                        finish();
                        return;
                    }
                    // The handler supplies the parameters for the order request; the response
                    // comes back on one of the callbacks below.
                    Map<String, String> params = payHandler.getPayParams();
                    if (!PayDataCodec.makePayment(payType, productId, params, new NetCallback() {

                        @Override
                        public void onSuccess(int statusCode, Response headers, String responseString) {
                            logDebug("PayReceiver onSuccess data = " + responseString);
                            // An empty response is turned into a status-3 broadcast with empty
                            // transfer data, so it ends on the same failure screen as a failed
                            // payment.
                            if (TextUtils.isEmpty(responseString)) {
                                PayReporter.reportFailure(mApp, true, "makePayment获取数据为空", payType);
                                Intent result = new Intent();
                                result.putExtra("status", 3);
                                result.putExtra("transfer_data", "");
                                result.setAction("cn.velvinor.paymgr.action");
                                sendBroadcast(result);
                                return;
                            }
                            logDebug("PayReceiver PAY_INIT_SUCCESS data = " + responseString);
                            // The pay name is derived from the response; the raw response and the
                            // type are also handed to the handler in the bundle.
                            String payName = PayDataCodec.getPayName(responseString, payType);
                            Bundle bundle = new Bundle();
                            bundle.putString("payData", responseString);
                            bundle.putString("type", payType);
                            // The handler's payment outcome is expected as a later status
                            // broadcast with a value from 2 to 6.
                            payHandler.startPay(DirectGooglePayActivity.this, responseString, payName, bundle);
                        }

                        @Override
                        public void onFailure(int statusCode, String responseString, Throwable throwable) {
                            // A network failure is reported and then rebroadcast as status 3, the
                            // same path as an empty response.
                            logDebug("PayReceiver onFailure statusCode = " + statusCode + " error=" + responseString);
                            PayReporter.reportFailure(mApp, false, responseString, payType);
                            Intent result = new Intent();
                            result.putExtra("status", 3);
                            result.putExtra("transfer_data", "");
                            result.setAction("cn.velvinor.paymgr.action");
                            sendBroadcast(result);
                        }
                    }, mApp, directPayData.getExtra())) {
                        // A false return means no request was issued, so this is converted into
                        // the status-3 failure path.
                        PayReporter.reportFailure(mApp, false, "获取数据错误", payType);
                        Intent result = new Intent();
                        result.putExtra("status", 3);
                        result.putExtra("transfer_data", "");
                        result.setAction("cn.velvinor.paymgr.action");
                        sendBroadcast(result);
                    }
                    break;
                case 2:
                    logDebug("PayReceiver PayUtil.PAY_PAY_SUCCESS");
                    PayReporter.reportSuccess(mApp, payType);
                    String resultStr = intent.getStringExtra("transfer_data");
                    // payResult is parsed before payFinish so that its orderId reaches the result
                    // screen.
                    payResult = PayDataCodec.parseTransferData(resultStr);
                    payFinish(1);
                    break;
                case 4:
                    logDebug("PayReceiver PayUtil.PAY_PAY_CANCEL");
                    PayReporter.reportCancel(mApp, payType);
                    String cancelStr = intent.getStringExtra("transfer_data");
                    payResult = PayDataCodec.parseTransferData(cancelStr);
                    // For every pay type, -1 ends in startPayResultActivity just finishing, with
                    // no result screen.
                    payFinish(-1);
                    break;
                case 3:
                    logDebug("PayReceiver PayUtil.PAY_PAY_FAIL");
                    String failStr = intent.getStringExtra("transfer_data");
                    // The "error" extra is null for the rebroadcasts above, which put only status
                    // and transfer data.
                    String message = intent.getStringExtra("error");
                    PayReporter.reportFailure(mApp, true, message, payType);
                    payResult = PayDataCodec.parseTransferData(failStr);
                    payFinish(0);
                    break;
                case 5:
                    logDebug("PayReceiver PayUtil.PAY_PAY_DOING");
                    String doingStr = intent.getStringExtra("transfer_data");
                    payResult = PayDataCodec.parseTransferData(doingStr);
                    // "Doing" maps to 2 and ends on the same result status as success for
                    // "google-pay".
                    payFinish(2);
                    break;
                case 6:
                    logDebug("PayReceiver PayUtil.PAY_PAY_NO_RESULT");
                    String noResultStr = intent.getStringExtra("transfer_data");
                    payResult = PayDataCodec.parseTransferData(noResultStr);
                    // "No result" maps to -2, which keeps its own result status.
                    payFinish(-2);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logDebug("requestCode = " + requestCode);
        logDebug("resultCode = " + resultCode);
        // Results of screens the handler launched are forwarded to it; super runs only when there
        // is no handler.
        if (payHandler != null) {
            logDebug("onActivityRes1ult 1111111");
            payHandler.handleActivityResult(this, requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * @param message null则隐藏对话框
     */
    @SuppressWarnings("deprecation")
    private void showProgress(String message) {
        try {
            // A null message hides the dialog, and does nothing if no dialog is showing.
            if (message == null) {
                if (progressDialog == null || !progressDialog.isShowing()) {
                    return;
                }
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
            } else {
                // Nothing is shown once the activity is finishing.
                if (this.isFinishing()) {
                    logDebug("ProgressDialogShow Activity has finish！");
                    return;
                }
                // Created once and reused: a spinner that cannot be cancelled.
                if (progressDialog == null) {
                    progressDialog = DialogFactory.createProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                }
                // The message is updated even when the dialog is already showing, so a second call
                // changes the text without showing it again.
                progressDialog.setMessage(message);
                if (progressDialog.isShowing()) {
                    return;
                }
                try {
                    progressDialog.show();
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SdkPayReceiver sdkReceiver = null;

    private void registerSdkReceiver() {
        sdkReceiver = new SdkPayReceiver();
        // A second action carries raw SDK results, separate from the status codes.
        IntentFilter intentFilter = new IntentFilter("cn.velvinor.paymgr.sdk.pay.action");
        registerLocalReceiver(sdkReceiver, intentFilter);
    }

    private void unregisterSdkReceiver() {
        if (sdkReceiver != null) {
            unregisterReceiver(sdkReceiver);
            sdkReceiver = null;
        }
    }

    class SdkPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passes the raw "data" extra, possibly null, to the handler to interpret.
            String data = intent.getStringExtra("data");
            payHandler.onSdkResult(DirectGooglePayActivity.this, data);
        }
    }

    /**
     * 调试输出
     */
    private void logDebug(String msg) {
        // All output goes under the "DirectPay" tag.
        IydLog.i("DirectPay", msg);
    }

    public void onEventBackgroundThread(PayCloseEvent event) {
        // Either event closes the activity; onDestroy then unregisters both receivers.
        finish();
    }

    public void onEventBackgroundThread(PayFinishEvent event) {
        finish();
    }
}
