package com.evtefen.manager;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.evtefen.ui.DialogPayResult;
import com.evtefen.ui.DialogSecondConfirm;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Carrier billing of one charge point. By SMS (payType 0): the billing server gives the number
 * and text of the pay SMS, the person confirms and the SMS is sent. By code (payType 1): the
 * server sends a code to the phone, the person confirms with it (or it is read from the SMS) and
 * the server charges. The listener gets the result: 0 paid, 1001 SMS not sent, 1002 no server,
 * 1004 refused by the server, 1005 cancelled; for an unsubscription 1 done, 2 not done.
 */
public class CtePay {

    public interface PayListener {
        void onPayResult(int resultCode, String resultDesc);
    }

    static final String SENT_ACTION = "com.evtefen.manager.SMS_SENT";

    String serverUrl = "http://billing.smspay.example:8085/Billing";
    final Request request = new Request();
    int payTimeout = 30000;
    int validCodeTimeout = 60000;
    final Handler handler;
    boolean paySuccess;
    boolean validCodeReceived;
    final Progress progress;
    int payType;
    String validCode;
    String sentValidCode;
    String phone;
    String apName;
    String appName;
    String chargeName;
    String price;
    String payOption;
    int resultCode;
    String resultDesc;
    int sessionState;
    final SmsInfo smsInfo = new SmsInfo();
    DialogPayResult payResultDialog;
    DialogSecondConfirm secondConfirmDialog;
    final Context context;
    final ResultParser resultParser = new ResultParser();

    private final PayListener listener;
    private Timer timer;
    private boolean waitingCodeSms;
    private boolean manualCode;
    private final BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SENT_ACTION.equals(intent.getAction())) {
                access$8200(CtePay.this, handler, "", getResultCode() == Activity.RESULT_OK ? 0 : 1);
                return;
            }
            if (!waitingCodeSms) {
                return;
            }
            for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                Matcher code = Pattern.compile("\\d{4,8}").matcher(message.getMessageBody());
                if (code.find()) {
                    access$8200(CtePay.this, handler, code.group(), 3);
                    return;
                }
            }
        }
    };

    /** context is the screen the dialogs show on; made on the main thread. */
    public CtePay(Context context, PayListener listener) {
        this.context = context;
        this.listener = listener;
        handler = new PayMessageHandler(this);
        progress = new Progress();
        IntentFilter filter = new IntentFilter(SENT_ACTION);
        filter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        context.registerReceiver(smsReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    /** Pays the charge point chargeId for phone, by SMS (payType 0) or by code (payType 1). */
    public void pay(String chargeId, String phone, int payType) {
        this.payType = payType;
        this.phone = phone;
        this.payOption = chargeId;
        request.params.put("chargeid", chargeId);
        request.params.put("phone", phone == null ? "" : phone);
        if (payType == 1) {
            request.params.put("method", "getValidCode");
            progress.startProgress("验证码获取中，请稍候。。。");
            new ValidCodeThread(this).start();
        } else {
            progress.startProgress("获取计费信息中，请稍候。。。");
            new SmsContentThread(this).start();
        }
    }

    /** Ends the monthly charge point chargeId for phone. */
    public void unsubscribe(String chargeId, String phone) {
        request.params.put("method", "unsubscribe");
        request.params.put("chargeid", chargeId);
        request.params.put("phone", phone);
        new UnsubscribeThread(this).start();
    }

    void setResult(int code, String desc) {
        resultCode = code;
        resultDesc = desc;
    }

    void finishPay() {
        access$9000(this);
        progress.stopProgress();
        if (payResultDialog != null && payResultDialog.isShowing()) {
            payResultDialog.dismiss();
        }
        if (secondConfirmDialog != null && secondConfirmDialog.isShowing()) {
            secondConfirmDialog.dismiss();
        }
        try {
            context.unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            // already let go
        }
        listener.onPayResult(resultCode, resultDesc);
    }

    /** Whether the code can be read from the server's SMS itself, so the person needn't type it. */
    boolean autoConfirm() {
        waitingCodeSms = context.checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
        return waitingCodeSms && !manualCode;
    }

    /** Posts what with obj to the handler. */
    static void access$8200(CtePay pay, Handler handler, String obj, int what) {
        handler.sendMessage(handler.obtainMessage(what, obj));
    }

    /** Starts the timeout (message 10) over, after t ms. */
    static void access$6400(CtePay pay, int t) {
        access$9000(pay);
        pay.timer = new Timer();
        pay.timer.schedule(new TimeoutTask(pay), t);
    }

    /** Stops the timeout. */
    static void access$9000(CtePay pay) {
        if (pay.timer != null) {
            pay.timer.cancel();
            pay.timer = null;
        }
    }

    /** Sends the pay SMS; its sent report comes back as message 0 (sent) or 1 (not). */
    static void access$8600(CtePay pay, String number, String content) {
        try {
            PendingIntent sent = PendingIntent.getBroadcast(pay.context, 0,
                    new Intent(SENT_ACTION).setPackage(pay.context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
            SmsManager.getDefault().sendTextMessage(number, null, content, sent, null);
        } catch (Exception e) {
            access$8200(pay, pay.handler, "", 1);
        }
    }

    static void access$8700(CtePay pay, String apName, String appName, String chargeName, String price, String phone,
                            int payType, String payOption, String validCode) {
        pay.apName = apName;
        pay.appName = appName;
        pay.chargeName = chargeName;
        pay.price = price;
        pay.phone = phone;
        pay.payType = payType;
        pay.payOption = payOption;
        pay.validCode = validCode;
    }

    static void access$9100(CtePay pay, int state) {
        pay.sessionState = state;
    }

    /** Sends the code to the server to be charged. */
    static void access$9500(CtePay pay, String code) {
        pay.request.params.put("method", "codePay");
        pay.request.params.put("validcode", code == null ? "" : code);
        new CodePayThread(pay).start();
    }

    static void access$9600(CtePay pay, boolean waiting) {
        pay.waitingCodeSms = waiting;
    }

    static void access$9900(CtePay pay, boolean manual) {
        pay.manualCode = manual;
    }

    /** The fields of the next request to the billing server. */
    static class Request {
        final Map<String, String> params = new HashMap<String, String>();

        Map<String, String> getParams() {
            return new HashMap<String, String>(params);
        }
    }

    /** The number and text of the pay SMS. */
    static class SmsInfo {
        private String smsNum;
        private String smsContent;

        String getSmsNum() {
            return smsNum;
        }

        void setSmsNum(String smsNum) {
            this.smsNum = smsNum;
        }

        String getSmsContent() {
            return smsContent;
        }

        void setSmsContent(String smsContent) {
            this.smsContent = smsContent;
        }
    }

    /** The waiting dialog. */
    class Progress {
        private ProgressDialog dialog;

        void startProgress(String message) {
            if (dialog == null) {
                dialog = new ProgressDialog(context);
                dialog.setCancelable(false);
            }
            dialog.setMessage(message);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        void stopProgress() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** One answer of the billing server. */
    static class Result {
        private final JSONObject json;

        Result(JSONObject json) {
            this.json = json;
        }

        int getResultcode() {
            return json.optInt("resultcode", -1);
        }

        String getResultdesc() {
            return json.optString("resultdesc", null);
        }

        String getTel() {
            return json.optString("tel");
        }

        String getTonum() {
            return json.optString("tonum");
        }

        String getSmscontent() {
            return json.optString("smscontent");
        }

        String getApname() {
            return json.optString("apname");
        }

        String getAppname() {
            return json.optString("appname");
        }

        String getChargename() {
            return json.optString("chargename");
        }

        String getPrice() {
            return json.optString("price");
        }
    }

    /** Reads the server's answers; an answer that is not JSON reads as none. */
    static class ResultParser {
        private Result getInfoResult;
        private Result validCodeResult;
        private Result codePayResult;
        private Result unsubscribeResult;

        private static Result parse(String json) {
            try {
                return new Result(new JSONObject(json));
            } catch (Exception e) {
                return null;
            }
        }

        void JsonGetInfoResult(String json) {
            getInfoResult = parse(json);
        }

        Result getGetInfoResult() {
            return getInfoResult;
        }

        void JsonValidCodeResult(String json) {
            validCodeResult = parse(json);
        }

        Result getValidCodeResult() {
            return validCodeResult;
        }

        void JsonCodePayReslut(String json) {
            codePayResult = parse(json);
        }

        Result getCodePayReslut() {
            return codePayResult;
        }

        void JsonUnsubscribeResult(String json) {
            unsubscribeResult = parse(json);
        }

        Result getUnsubscribeResult() {
            return unsubscribeResult;
        }
    }
}
