/*
 * Binds to the Play Store billing service, buys one in-app product through it and sends the result
 * to a server for checking, reporting outcomes as broadcasts. initPay must run first: it binds the
 * service, and the connection callback stores the binder in billingService, which startPay,
 * consumeProduct and handleActivityResult all use afterwards. startPay runs on a new thread: it
 * consumes an already owned purchase of the same product when one is found, looks up the product,
 * gets a buy intent and launches it with request code 1001. handleActivityResult picks up that
 * 1001 result, saves the purchase to a local file through GooglePayService, consumes it and posts
 * it for server verification. transferData is set by startPay and echoed in later broadcasts, and
 * onDestroy unbinds the connection.
 */
package com.belderix.iydpay.paymgr.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.belderix.iydpay.R;
import com.belderix.iydpay.paymgr.ChannelPayManager;
import com.belderix.iydpay.paymgr.PayHandler;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.utils.IydLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Google Play in-app billing (API version 3) through the bound IInAppBillingService. Every
 * outcome is reported as a "cn.velvinor.paymgr.action" broadcast whose "status" extra is 1 when billing
 * is ready, 2 when the server verifies a purchase, and 3 or 4 on failure.
 */
public class GooglePayProvider implements PayHandler, ChannelPayManager{


    /**
     * Binder proxy set in onServiceConnected and set to null on disconnect; it must be connected
     * before startPay or consumeProduct runs, since both call it directly.
     */
    private IInAppBillingService billingService;

    /**
     * Set by startPay and sent as the "transfer_data" extra in the broadcasts from startPay and
     * handleActivityResult; a later startPay overwrites it, so only the latest payment's value is
     * reported.
     */
    private String transferData;
    /**
     * Kept so onDestroy can unbind the same connection that initPay bound.
     */
    private ServiceConnection serviceConnection;

    /**
     * Checks that the Play Store package is present, then binds its billing service; the result
     * arrives later in the connection callbacks, not on return. When the package is missing it
     * broadcasts status 4 with payData at once and never binds.
     */
    @Override
    public void initPay(final Activity activity,final  String payData) {
        GooglePayService.printLog("init payData=" + payData);
        if(isPackageInstalled("com.android.vending",activity)){
            GooglePayService.printLog("com.android.vending exist");
            // The cast requires the caller to pass an IydBaseActivity; any other Activity throws
            // ClassCastException here.
            final IydBaseActivity iydActivity = (IydBaseActivity) activity;
            serviceConnection = new ServiceConnection() {
                // When the service drops, the binder is cleared and a status 4 failure carrying
                // payData is broadcast, with a toast asking the user to sign in.
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    GooglePayService.printLog("onServiceDisconnected");
                    billingService = null;
                    Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                    intent2.putExtra("status", 4);
                    intent2.putExtra("pay_data", payData);
                    intent2.putExtra("error", "请登录google账号");
                    activity.sendBroadcast(intent2);
                    ToastUtils.show(activity.getApplication(),iydActivity.getString(R.string.str_google_login_google));
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    GooglePayService.printLog("onServiceConnected");
                    billingService = IInAppBillingService.Stub.asInterface(service);
                    String packageName = iydActivity.getPackageName();
                    try {
                        // Asks whether API version 3 in-app purchases are supported for this app;
                        // 0 means supported, and any other code is reported as a failure.
                        int response = billingService.isBillingSupported(3, packageName, "inapp");
                        GooglePayService.printLog("onServiceConnected response=" + response);
                        if (response != 0) {
                            GooglePayService.printLog("onServiceConnected 1111");
                            Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                            intent2.putExtra("status", 4);
                            intent2.putExtra("pay_data", payData);
                            intent2.putExtra("error", "支付失败，请检查是否登录google账号");
                            activity.sendBroadcast(intent2);
                            ToastUtils.show(activity.getApplication(),activity.getString(R.string.str_google_failure_check_google));
                        } else {
                            GooglePayService.printLog("onServiceConnected 2222");
                            Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                            intent2.putExtra("status", 1);
                            intent2.putExtra("pay_data", payData);
                            activity.sendBroadcast(intent2);
                        }
                    } catch (Exception e) {
                        // A RemoteException or other failure here is only printed, so no broadcast
                        // is sent for this connection.
                        e.printStackTrace();
                    }
                }
            };

            // An explicit intent limited to the Play Store package; BIND_AUTO_CREATE starts the
            // service if it is not already running.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            iydActivity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            GooglePayService.printLog("init end");
        }else{
            Intent intent2 = new Intent("cn.velvinor.paymgr.action");
            intent2.putExtra("status", 4);
            intent2.putExtra("pay_data", payData);
            intent2.putExtra("error", "创建service失败");
            activity.sendBroadcast(intent2);
            ToastUtils.show(activity.getApplication(),activity.getString(R.string.str_google_install_google));
            GooglePayService.printLog("com.android.vending not exist");
        }
    }

    @Override
    public void onCancel(Activity activity, String payData) {

    }

    /**
     * Only request code 1001, the one startPay launches the buy flow with, is handled; results for
     * other codes are ignored.
     */
    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        GooglePayService.printLog("handlerActivityResult requestCode=" + requestCode);
        if(requestCode==1001){
            // A null result intent counts as a failure and reports status 4 with the stored
            // transferData.
            if(data == null){
                Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                intent2.putExtra("status", 4);
                intent2.putExtra("transfer_data", transferData);
                activity.sendBroadcast(intent2);
                GooglePayService.printLog("handlerActivityResult onFail ");
                return;
            }
            // RESPONSE_CODE defaults to 0 when absent, so RESULT_OK with no code counts as
            // success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            GooglePayService.printLog("purchaseData = " + purchaseData);
            GooglePayService.printLog("dataSignature = " + dataSignature);

            GooglePayService.printLog("handlerActivityResult responseCode=" + responseCode);
            printBundle("handlerActivityResult", data.getExtras());
            if(resultCode == Activity.RESULT_OK && responseCode == 0){
                GooglePayService.printLog("handlerActivityResult 1111111");
                try {
                    // If purchaseData is null or not valid JSON, the JSONException is caught at
                    // the end of this block and nothing is broadcast.
                    JSONObject jo = new JSONObject(purchaseData);
                    final String productId = jo.optString("productId");
                    final String packageName = jo.optString("packageName");
                    String purchaseTime = jo.optString("purchaseTime");
                    String purchaseState = jo.optString("purchaseState");
                    final String developerPayload = jo.optString("developerPayload");
                    // The purchase is written to the local file before verification and removed
                    // only when the server answers with flag 1, so purchases that are not verified
                    // stay on disk.
                    GooglePayService.savePurchase(purchaseData,dataSignature,developerPayload);
                    final String purchaseToken = jo.optString("purchaseToken");
                    // Builds the verify payload: a one-element array of {inapp_purchase_data: the
                    // parsed purchase JSON, inapp_data_signature: the signature}.
                    final JSONArray array = new JSONArray();
                    try {
                        JSONObject temp = new JSONObject();
                        temp.put("inapp_purchase_data", new JSONObject(purchaseData));
                        temp.put("inapp_data_signature", dataSignature);
                        GooglePayService.printLog("handlerActivityResult111111 json="+temp.toString());
                        GooglePayService.printLog("handlerActivityResult111111 json="+temp);
                        array.put(temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The array is empty only if building its element threw; a status 3 broadcast
                    // is then sent, and execution still continues past this block.
                    if (array.length() == 0) {
                        Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                        intent2.putExtra("status", 3);
                        intent2.putExtra("transfer_data", transferData);
                        activity.sendBroadcast(intent2);
                        GooglePayService.printLog("verify data is zero");
                    }

                    // Consumes the purchase token on a new thread, alongside the server request
                    // below; the returned code is not used.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int response = billingService.consumePurchase(3, packageName, purchaseToken);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // Posts the array as JSON text; the callbacks below turn the server's answer
                    // into status 2 or 3.
                    GooglePayService.verifyPurchase(array.toString(), new NetCallback() {
                        @Override
                        public void onFailure(int statusCode, String error, Throwable e) {
                            // A network or HTTP failure reports status 3 with a toast, and the
                            // local purchase record is kept.
                            GooglePayService.printLog("handlerActivityResult onFailure statusCode=" + statusCode + " error=" + error);
                            Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                            intent2.putExtra("status", 3);
                            intent2.putExtra("transfer_data", transferData);
                            ToastUtils.show(activity.getApplication(),activity.getString(R.string.str_google_verification_fail));
                            activity.sendBroadcast(intent2);
                        }
                        @Override
                        public void onSuccess(int statusCode, Response httpResponse, String s) {
                            GooglePayService.printLog("handlerActivityResult onSuccess productId=" + productId);
                            GooglePayService.printLog("handlerActivityResult onSuccess s=" + s);
                            // flag stays 0 when the body is not JSON or has no flag, which reports
                            // status 3; for example a body of {"flag":1} reports status 2, while
                            // {"flag":0} or plain text reports 3.
                            int flag = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                flag = jsonObject.optInt("flag");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                            if (flag==1) {
                                intent2.putExtra("status", 2);
                                // Only a verified purchase is deleted from the local file, matched
                                // by its developerPayload.
                                GooglePayService.removePurchaseByPayload(developerPayload);
                            } else {
                                intent2.putExtra("status", 3);
                            }
                            intent2.putExtra("transfer_data", transferData);
                            activity.sendBroadcast(intent2);
                            GooglePayService.printLog("handlerActivityResult onSuccess productId 11111 mTransferData=" + transferData);
                        }
                    }, ((IydBaseActivity) activity).getApp());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }else{
                // A cancelled flow (resultCode not RESULT_OK) or a nonzero RESPONSE_CODE reports
                // status 4.
                Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                intent2.putExtra("status", 4);
                intent2.putExtra("transfer_data", transferData);
                activity.sendBroadcast(intent2);
                GooglePayService.printLog("handlerActivityResult onFail ");
            }

        }
    }

    /**
     * No extra parameters are supplied; callers receive null.
     */
    @Override
    public Map<String, String> getPayParams() {
        return null;
    }

    /**
     * Stores transferData for the broadcasts, then runs the whole purchase setup on a new thread.
     * payData must be JSON with a "structure" object whose "code" is the product id and whose
     * optional "developerPayload" is passed to the buy intent.
     */
    @Override
    public void startPay(final Activity activity, final String payData, final String transferData, Bundle payParams) {
        GooglePayService.printLog("onServiceConnected pay 11111");
        this.transferData = transferData;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GooglePayService.printLog("onServiceConnected pay 22222");
                    // getJSONObject throws when "structure" is missing or payData is not JSON,
                    // which reaches the catch below and reports status 3.
                    JSONObject json = new JSONObject(payData).getJSONObject("structure");
                    GooglePayService.printLog("onServiceConnected pay json="+json);
                    String productId = json.optString("code");
                    String developerPayload = json.optString("developerPayload");
                    GooglePayService.printLog("onServiceConnected pay productId = " + productId+" developerPayload="+developerPayload);
                    // An empty product id stops before any billing call.
                    if(TextUtils.isEmpty(productId)){
                        Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                        intent2.putExtra("status", 3);
                        intent2.putExtra("transfer_data", GooglePayProvider.this.transferData);
                        intent2.putExtra("error", "商品ID为空");
                        activity.sendBroadcast(intent2);
                        ToastUtils.show(activity.getApplication(),activity.getString(R.string.str_google_product_id_empty));
                        return;
                    }
                    // An owned purchase of the same product is consumed first; if that consume
                    // returns a nonzero code the payment stops with status 3.
                    boolean isConsumeSuccess = consumeProduct(activity,productId);
                    if(!isConsumeSuccess){
                        Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                        intent2.putExtra("status", 3);
                        intent2.putExtra("transfer_data", GooglePayProvider.this.transferData);
                        intent2.putExtra("error", "消耗应用内商品失败");
                        activity.sendBroadcast(intent2);
                        ToastUtils.show(activity.getApplication(),activity.getString(R.string.str_google_consume_fail));
                        return;
                    }

                    ArrayList<String> skuList = new ArrayList<String>() ;
                    skuList.add(productId);
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                    // Queries details for the single product id; a nonzero RESPONSE_CODE is
                    // reported as product not found.
                    Bundle revBundle = billingService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
                    int response = revBundle.getInt("RESPONSE_CODE");
                    ArrayList<String> responseList = revBundle.getStringArrayList("DETAILS_LIST");
                    // If DETAILS_LIST is absent, toString throws here and the outer catch reports
                    // status 3.
                    GooglePayService.printLog("detailList=" + responseList.toString());
                    GooglePayService.printLog("onServiceConnected pay response = " + response);
                    printBundle("pay skuDetails ", revBundle);
                    if(response!=0){
                        Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                        intent2.putExtra("status", 3);
                        intent2.putExtra("transfer_data", GooglePayProvider.this.transferData);
                        intent2.putExtra("error", "商品找不到");
                        activity.sendBroadcast(intent2);
                        ToastUtils.show(activity.getApplication(),activity.getString(R.string.str_google_product_not_find));
                        return;
                    }else{
                        GooglePayService.printLog("onServiceConnected pay BILLING_RESPONSE_RESULT_OK  ");
                        // The developerPayload travels with the purchase and is read back from
                        // INAPP_PURCHASE_DATA in handleActivityResult, where it keys the local
                        // record.
                        Bundle buyIntentBundle = billingService.getBuyIntent(3, activity.getPackageName(), productId, "inapp", developerPayload);
                        if(buyIntentBundle == null){
                            Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                            intent2.putExtra("status", 3);
                            intent2.putExtra("transfer_data", GooglePayProvider.this.transferData);
                            intent2.putExtra("error", "商品找不到");
                            activity.sendBroadcast(intent2);
                            // The toast is shown only when IydLog.on() is true, while the
                            // broadcast is always sent.
                            if(IydLog.on())
                                ToastUtils.show(activity.getApplication(),activity.getString(R.string.str_google_product_not_find));
                            return;
                        }
                        int revCode = buyIntentBundle.getInt("RESPONSE_CODE");
                        GooglePayService.printLog("buyIntentBundle RESPONSE_CODE=" + revCode);
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        GooglePayService.printLog("buyIntentBundle pendingIntent=" + pendingIntent);
                        // A nonzero code or a missing BUY_INTENT both stop with status 3.
                        if(revCode != 0  || pendingIntent==null){
                            Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                            intent2.putExtra("status", 3);
                            intent2.putExtra("transfer_data", GooglePayProvider.this.transferData);
                            intent2.putExtra("error", "获取支付信息失败");
                            activity.sendBroadcast(intent2);
                            if(IydLog.on())
                                ToastUtils.show(activity.getApplication(),activity.getString(R.string.str_google_obtain_payment_fail));
                            return;
                        }
                        // Launches the Play purchase screen with request code 1001, which
                        // handleActivityResult checks; the flag values passed are all 0.
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    }
                } catch (Exception e) {
                    // Any exception in the flow, such as a RemoteException from the service or a
                    // JSON error, becomes a status 3 broadcast.
                    GooglePayService.printLog("onServiceConnected  Exception ");
                    e.printStackTrace();
                    Intent intent2 = new Intent("cn.velvinor.paymgr.action");
                    intent2.putExtra("status", 3);
                    intent2.putExtra("transfer_data", GooglePayProvider.this.transferData);
                    intent2.putExtra("error", "支付过程exception");
                    activity.sendBroadcast(intent2);
                    if(IydLog.on())
                        ToastUtils.show(activity.getApplication(),activity.getString(R.string.str_google_payment_exception));
                }
            }
        }).start();
    }

    @Override
    public void onDestroy(IydBaseActivity activity) {
        GooglePayService.printLog("onDestroy ");
        // Unbinds only when a connection was set up and the binder is still set; after a
        // disconnect billingService is null and no unbind happens.
        if(billingService!=null&&activity!=null&&serviceConnection!=null) {
            GooglePayService.printLog("onDestroy 1111");
            activity.unbindService(serviceConnection);
        }
    }



    /**
     * Pages through owned in-app purchases, keeps those that PurchaseSecurity.verifyPurchase
     * accepts with the embedded key string, then consumes the first kept purchase whose product id
     * equals productId. Returns false for an empty productId or a nonzero consume code, and true
     * when the consume returns 0 or nothing matches. Example: owned products [A, B] and productId
     * B with a token: only B is consumed and its code decides the result.
     */
    public boolean consumeProduct(Activity activity,String productId){
        GooglePayService.printLog("consumProductId 1111");
        if(TextUtils.isEmpty(productId)){
            GooglePayService.printLog("consumProductId 2222");
            return false;
        }
        List<PurchaseInfo> purchaseList = new ArrayList<PurchaseInfo>();

        try {
            GooglePayService.printLog("consumProductId 33333");
            String continueToken = null;
            do {
                // A null continueToken requests the first page; each later page is requested with
                // the token from the previous one, until the token is empty.
                Bundle ownedItems = billingService.getPurchases(3, activity.getPackageName(), "inapp", continueToken);
                int response = getResponseCode(ownedItems);
                if (response == 0) {
                    // A page missing any of the three lists ends paging; purchases already
                    // collected are still processed below.
                    if (!ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST") || !ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST") || !ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                        break;
                    }
                    ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    // The three lists are parallel: index i in each describes the same purchase.
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);

                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        if (PurchaseSecurity.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAhgN2h6ITvoAq2jA7Tlr1vS1pl/3OssVeUyWHdpQ+1+Er5YqXmDMazevxkJfvFpB9Wyu9IrhHHJ1x1qbAVBe3kDMpVtGKfTKpztzBzX+L5kfMcfSYmJv1cxCFb9Y0duh2oDH9as1KTqWNFMCRAFL/BFdGy2gMOcRwG3LQ0EsJ2chf/0WI7KvAiVRQJQWzNdpPHZOXxGD3CpDVZFSqPHmk8pXtUAudNcH2OCmqGxr2qJgRlCvtG5PyXZhH8jWCwo7AIFYXHRBiaF8d86dkDZeS/HYva7epMSHTSVo/hdgDl26rhgdq5f2y5FHrnsMlmfztViF7cSfZTTOqJ851KpebmwIDAQAB",purchaseData,signature)) {
                            // If a purchase's data is not JSON the constructor throws, and the
                            // catch below ends paging early while keeping what was collected.
                            PurchaseInfo purchase = new PurchaseInfo("inapp", purchaseData, signature);
                            purchaseList.add(purchase);
                        }
                    }
                    continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                }else{
                    break;
                }
            } while (!TextUtils.isEmpty(continueToken));
        } catch (Exception e) {
            // Service or parsing errors stop collection; the consume loop below still runs over
            // whatever was gathered.
            e.printStackTrace();

        }
        GooglePayService.printLog("consumProductId purchaseList=" + purchaseList);
        for(PurchaseInfo info:purchaseList){
            String sku = info.getProductId();
            String token = info.getToken();
            GooglePayService.printLog("consumProductId sku="+sku+" token="+token);
            // Purchases without a token cannot be consumed and are skipped.
            if(TextUtils.isEmpty(token)) {
                GooglePayService.printLog("consumProductId token=null");
                continue;
            }
            if(productId.equals(sku)){
                GooglePayService.printLog("consumProductId 111111");
                // resultCode stays 0 if consumePurchase throws RemoteException, so that case
                // returns true.
                int resultCode = 0;
                try {
                    resultCode = billingService.consumePurchase(3,activity.getPackageName(), token);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                GooglePayService.printLog("consumProductId resultCode="+resultCode);
                if(resultCode == 0){
                    GooglePayService.printLog("consumProductId true");
                    return true;
                }else{
                    GooglePayService.printLog("consumProductId false ");
                    return false;
                }
            }
        }
        // No owned purchase matched productId, so nothing needed consuming.
        return true;
    }


    /**
     * Reads RESPONSE_CODE accepting either Integer or Long, casting a Long to int (7L gives 7); a
     * missing code counts as 0, and any other type throws RuntimeException, which consumeProduct's
     * catch absorbs.
     */
    int getResponseCode(Bundle bundle) {
        Object code = bundle.get("RESPONSE_CODE");
        if(code == null) {
            return 0;
        } else if(code instanceof Integer) {
            return ((Integer)code).intValue();
        } else if(code instanceof Long) {
            return (int)((Long)code).longValue();
        } else {
            throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
        }
    }

    /**
     * Logs each extra through Bundle.getString, so values that are not strings are logged as null.
     */
    private void printBundle(String tag,Bundle extras){

        for(String key:extras.keySet()){
            String content = extras.getString(key);
            GooglePayService.printLog(tag+"  Key="+key+", content="+content);
        }
    }



    /**
     * Returns false for a null or empty name, otherwise true when the package manager finds the
     * package and false on NameNotFoundException.
     */
    private boolean isPackageInstalled(String packageName, Context context) {
        if (packageName == null || packageName.equals("")) {
            return false;
        }
        try {
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
