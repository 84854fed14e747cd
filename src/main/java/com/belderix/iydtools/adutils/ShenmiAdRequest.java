/*
 * Builds signed requests for a second ad network and reports its tracking URLs from a stored
 * response. One data flavor switches all three credentials, which are fixed once when the class
 * loads. Requests send a single "Data" entry that holds a JSON string. Reporting and cache expiry
 * both read what was saved in the "ad_data" preferences under "shenmi_response" and
 * "shenmi_response_time", so those must be stored after a successful request and before these
 * methods are called.
 */
package com.belderix.iydtools.adutils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belderix.iydtools.DeviceUtils;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.iydtools.utils.ScreenUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShenmiAdRequest {

    /**
     * Static initialisers call the getters once at class load, so the flavor is read only then.
     */
    private static final String appId = getAppId();
    private static final String appSecret = getAppSecret();
    private static final String lid = getLid();

    public static String getAppId() {
        if ("AiXiaoShuo".equals(IydLog.getAppFlavor())) {
            return "YOUR_FLAVOR_APP_ID";
        }
        else {
            return "YOUR_APP_ID";
        }
    }

    public static String getAppSecret() {
        if ("AiXiaoShuo".equals(IydLog.getAppFlavor())) {
            return "YOUR_FLAVOR_APP_SECRET";
        }
        else {
            return "YOUR_APP_SECRET";
        }
    }

    public static String getLid() {
        if ("AiXiaoShuo".equals(IydLog.getAppFlavor())) {
            return "YOUR_FLAVOR_LID";
        }
        else {
            return "YOUR_LID";
        }
    }

    /**
     * Puts every field into one JSON object and returns a map whose only key is "Data", holding
     * that object as text.
     */
    public static Map<String, String> buildParams(Context context, String width, String height) {
        String devId = DeviceUtils.getIMEI(context);
        String mac = DeviceUtils.getMacAddress(context);
        String androidId = DeviceUtils.getAndroidId(context);
        String pkgName = AdUtils.getPackageName(context);
        String apName = AdUtils.getAppName(context);
        long time = System.currentTimeMillis();
        String nop = DeviceUtils.getImsi(context);
        String netWork = AdUtils.getNetworkType(context);
        String screenWidth = String.valueOf(ScreenUtils.getScreenWidth(context));
        String screenHeight = String.valueOf(ScreenUtils.getScreenHeight(context));

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("ver", "1.7.4");
            jsonData.put("appid", appId);
            jsonData.put("lid", lid);
            jsonData.put("os", "1");
            jsonData.put("osversion", Build.VERSION.RELEASE);
            jsonData.put("appversion", ChannelUtils.getAppVersion());
            jsonData.put("androidid", androidId);
            jsonData.put("imei", devId);
            jsonData.put("mac", mac);
            jsonData.put("appname", apName);
            jsonData.put("apppackagename", pkgName);
            jsonData.put("imsi", nop);
            jsonData.put("network", netWork);
            jsonData.put("time", String.valueOf(time));
            jsonData.put("screenwidth", screenWidth);
            jsonData.put("screenheight", screenHeight);
            jsonData.put("width", width);
            jsonData.put("height", height);
            jsonData.put("manufacturer", Build.MANUFACTURER);
            jsonData.put("model", Build.MODEL);

            // The token signs the same time string that is sent as "time". If put throws, the JSON
            // built so far is still sent.
            String token = signToken(appId, appSecret, lid, String.valueOf(time));
            jsonData.put("token", token);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        String data = jsonData.toString();
        Log.i("SHENMI", "Parameter:" + data);

        Map<String, String> map = new HashMap<>();
        map.put("Data", data);

        return map;

    }

    private static String signToken(String appId, String appSecret, String lid, String time) {
        // Concatenation with no separators, hashed with MD5. For example, app id A, secret S, lid
        // L and time 5 give the input "ASL5".
        String token = appId + appSecret + lid + time;
        return Md5Utils.md5OfString(token);
    }

    /**
     * Reads the response stored under "shenmi_response" and reports only its first ad. An empty or
     * absent stored value sends nothing.
     */
    public static void reportUrls(final IydBaseApplication ctx, String event) {
        String response = AdUtils.getString(ctx, "shenmi_response", "");
        if (!response.equals("") && response.length() > 0) {
            try {
                JSONObject root;
                root = new JSONObject(response);
                JSONArray adArray = root.getJSONArray("ads");
                // Only the first ad is reported. Missing arrays or entries throw JSONException,
                // which the catch handles.
                JSONObject uploadInfo = adArray.getJSONObject(0);
                if (event.equals("click")) {
                    // Click reports are plain URL strings.
                    JSONArray clickArray = uploadInfo.getJSONArray("clickreport");
                    for (int i = 0; i < clickArray.length(); i++) {
                        String clickUrl = clickArray.optString(i);
                        if (!(clickUrl.equals("")) && (clickUrl.length() > 0)) {
                            AdUtils.uploadAdEvent(ctx, clickUrl, "click");
                            IydLog.i("SHENMI", "SHENMI点击ecUrl:" + i + ":" + clickUrl);
                        }

                    }
                }
                else if (event.equals("show")) {
                    // Show reports are objects, and the URL is read from each object's "reporturl"
                    // field.
                    JSONArray showArray = uploadInfo.getJSONArray("displayreport");

                    for (int i = 0; i < showArray.length(); i++) {
                        JSONObject jsObj = showArray.optJSONObject(i);
                        String showUrl = jsObj.optString("reporturl");
                        if (!(showUrl.equals("")) && (showUrl.length() > 0)) {
                            AdUtils.uploadAdEvent(ctx, showUrl, "show");
                            IydLog.i("SHENMI", "SHENMI展示oUrl:" + i + ":" + showUrl);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // true while the stored response is less than 24 hours old
    public static boolean isAdCacheValid(Context context) {
        // Formatting to whole seconds and parsing back drops the milliseconds from both times
        // before they are subtracted.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        // With no stored time, the default is now, so the difference is 0 and the cache counts as
        // valid.
        long refreshAd = AdUtils.getLong(context, "shenmi_response_time", now);
        Log.i("SHENMI", "返回广告时间：" + refreshAd);
        Date dt1 = null;
        Date dt2 = null;
        try {
            dt1 = df.parse(df.format(now));
            dt2 = df.parse(df.format(refreshAd));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = (dt1.getTime() - dt2.getTime());
        // Integer division truncates to whole hours. For example, 23 h 59 min gives 23, which is
        // valid, while exactly 24 h gives 24, which is not.
        diff = diff / 1000 / (60 * 60);
        Log.i("SHENMI", "时间差：" + diff + "小时");
        return diff < 24L;
    }
}
