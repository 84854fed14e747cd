/*
 * Static helpers used by GooglePayProvider: logging, a local file of purchases awaiting
 * verification, and the server verification request. The file is .pay/.googlePay under
 * PathUtils.getRootPath() and holds a JSON array of {purchaseData, dataSignature,
 * developerPayload} objects. savePurchase appends one entry, loadPurchases reads them back, and
 * removePurchaseByPayload drops entries by payload by rewriting the whole file.
 */
package com.belderix.iydpay.paymgr.google;

import android.text.TextUtils;

import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayService {


    /**
     * Logs under the GooglePay tag at error level when IydLog.on() is true, otherwise at info
     * level.
     */
    public static void printLog(String logStr) {
        if (IydLog.on()) {
            IydLog.e("GooglePay", logStr);
        } else {
            IydLog.i("GooglePay", logStr);
        }
    }


    /**
     * Reads the whole file, appends, and writes it back; empty or non-JSON content is replaced by
     * an empty array, so a corrupt file ends up holding only the new entry.
     */
    public static void savePurchase(String purchargeInfo,String sig,String developerPayload){
        String payDir = PathUtils.getRootPath() + ".pay" + File.separator;
        String purchases = FileUtils.readString(payDir + ".googlePay");
        JSONArray ja = null;
        if(!TextUtils.isEmpty(purchases)){
            try {
                ja = new JSONArray(purchases);
            } catch (JSONException e) {
                ja = new JSONArray();
            }
        }else{
            ja = new JSONArray();
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("purchaseData",purchargeInfo);
            jo.put("dataSignature",sig);
            jo.put("developerPayload",developerPayload);
            ja.put(jo);
            FileUtils.writeString(ja.toString(), payDir
                    + ".googlePay");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty payload removes nothing; otherwise every record with an equal payload is dropped,
     * e.g. payloads [p1, p2, p1] with p1 leave [p2]. The result is true on every path.
     */
    public static boolean removePurchaseByPayload(String payload){
        if(TextUtils.isEmpty(payload))return true;
        List<GooglePurchaseRecord> purchaseList = loadPurchases();
        List<GooglePurchaseRecord> deleteList = new ArrayList<GooglePurchaseRecord>();
        for(GooglePurchaseRecord record:purchaseList){
            if(payload.equals(record.developerPayload)){
                deleteList.add(record);
            }
        }
        purchaseList.removeAll(deleteList);
        rewritePurchases(purchaseList);
        return true;
    }


    /**
     * Deletes the file, then writes the list back in order; an entry that fails to serialize is
     * skipped.
     */
    public static void rewritePurchases(List<GooglePurchaseRecord> dataList){
        clearPurchaseFile();
        JSONArray ja = new JSONArray();
        for(GooglePurchaseRecord d:dataList){
            try {
                JSONObject jo = new JSONObject();
                jo.put("purchaseData",d.purchaseData);
                jo.put("dataSignature",d.signature);
                jo.put("developerPayload",d.developerPayload);
                ja.put(jo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String payDir = PathUtils.getRootPath() + ".pay" + File.separator;
        FileUtils.writeString(ja.toString(), payDir
                + ".googlePay");
    }


    public static void clearPurchaseFile(){
        String payDir = PathUtils.getRootPath() + ".pay" + File.separator;
        File purchaseFile = new File(payDir + ".googlePay");
        if(purchaseFile.exists()){
            purchaseFile.delete();
        }
    }

    /**
     * Returns an empty list for a missing or empty file; a parse error partway keeps the records
     * read before it.
     */
    public static List<GooglePurchaseRecord> loadPurchases(){
        String payDir = PathUtils.getRootPath() + ".pay" + File.separator;
        String purchases = FileUtils.readString(payDir + ".googlePay");
        List<GooglePurchaseRecord> purchaseList = new ArrayList<GooglePurchaseRecord>();
        if(!TextUtils.isEmpty(purchases)){
            try {
                JSONArray ja = new JSONArray(purchases);
                for(int i=0;i<ja.length();i++){
                    JSONObject jo = ja.getJSONObject(i);
                    GooglePurchaseRecord record = new GooglePurchaseRecord();
                    record.developerPayload = jo.optString("developerPayload");
                    record.purchaseData = jo.optString("purchaseData");
                    record.signature = jo.optString("dataSignature");
                    purchaseList.add(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return purchaseList;
    }

    /**
     * Posts the array as the inapp_google_data parameter to NetConfig.GOOGLE_PAY_VERIFY_URL, and
     * the callback receives the answer. The block after the request only builds log text, a JSON
     * view and a URL with the parameters appended, and does not change the request.
     */
    public static void verifyPurchase(String purchargeArrayStr,NetCallback callback,IydBaseApplication app) {
        printLog("consumProductId verifyPurchase purchargeArrayStr="+purchargeArrayStr);
        Map<String, String> params = new HashMap();
        params.put("inapp_google_data", purchargeArrayStr);

        app.getHttpClient().sendRequest(NetConfig.GOOGLE_PAY_VERIFY_URL,GooglePayProvider.class,GooglePayProvider.class.getName(),params,false,callback);

        try {
            JSONObject jo = new JSONObject();
            String url = NetConfig.GOOGLE_PAY_VERIFY_URL;
            for(Map.Entry<String,String> entry:params.entrySet()){
                if ("inapp_google_data".equals(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    JSONArray array = new JSONArray(entry.getValue());
                    jo.put(entry.getKey(), array);
                } else {
                    jo.put(entry.getKey(), entry.getValue());
                }
                url = url+"&"+entry.getKey()+"="+entry.getValue();
            }
            printLog("verifyPurchase json="+jo);
            printLog("verifyPurchase appendUrl="+url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
