/*
 * Builds signed request parameters for one ad network and, after an ad is shown or clicked, sends
 * each tracking URL found in that network's JSON response. Parameters are a flat string map. The
 * token signs the same time value that is sent as "time", so both must come from one call.
 * Reporting takes the raw response text from the caller and passes each URL to
 * AdUtils.uploadAdEvent.
 */
package com.belderix.iydtools.adutils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belderix.iydtools.DeviceUtils;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.Md5Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {

    /**
     * Returns a fresh map for one ad request. It asks for "n" = 1 ad at the given placement and
     * size, and adds device, app and time fields plus the token.
     */
    public static Map<String, String> buildRequestParams(Context context, String placement, String width, String height) {
        String devId = DeviceUtils.getIMEI(context);
        String pkgName = AdUtils.getPackageName(context);
        String androidId = DeviceUtils.getAndroidId(context);
        long time = System.currentTimeMillis();
        String nop = DeviceUtils.getImsi(context);
        // These two fixed zeros go into the map, and os is also part of the token, so the token
        // must be computed from the same value that is sent.
        int os = 0;
        int tm = 0;

        Map<String, String> map = new HashMap<>();
        map.put("appid", "YOUR_AD_APP_ID");
        map.put("n", "1");
        map.put("pt", placement);
        map.put("w", width);
        map.put("h", height);
        map.put("os", String.valueOf(os));
        map.put("brd", Build.MANUFACTURER);
        map.put("tp", Build.MODEL);
        map.put("bdr", Build.VERSION.RELEASE);
        map.put("andid", androidId);
        map.put("tm", String.valueOf(tm));
        map.put("pack", pkgName);
        map.put("time", String.valueOf(time));
        map.put("sn", devId);
        map.put("nop", nop);
        // The token uses the devId, nop, pkgName and time values already put in the map. If any
        // signed field changes without changing here too, the token no longer matches the
        // parameters sent.
        String token = signToken("YOUR_AD_APP_ID", devId, os, nop, pkgName, time);
        map.put("token", token);
        Log.i("ADVIEW","map:"+map.toString());
        return map;

    }

    // MD5 of the request fields followed by the signing secret
    private static String signToken(String app_id,
            String devId, int os, String nop, String pkgName, long time)
    {
        // Plain concatenation with no separators. For example, app id A, devId 123, os 0, nop 46,
        // pkgName p and time 5 give "A123046p5" followed by the secret.
        String token =
                app_id + devId + os + nop + pkgName + time + "YOUR_AD_SIGN_SECRET";
        return Md5Utils.md5OfString(token);
    }

    /**
     * Reads only the first ad of the response. Each non-empty URL for the event is sent through
     * AdUtils.uploadAdEvent. An event other than "click" or "show" sends nothing.
     */
    public static void reportUrls(final IydBaseApplication ctx, String event,
            String response)
    {
        // An empty response does no parsing and sends no report.
        if (!response.equals("") && response.length() > 0) {
            try {
                JSONObject root;
                root = new JSONObject(response);
                JSONArray adArray = root.getJSONArray("ad");

                // A missing "ad" array or missing entry throws JSONException, which this catch
                // handles.
                JSONObject uploadInfo = adArray.getJSONObject(0);
                if (event.equals("click")) {
                    // Click URLs are a flat string array under "ec". optString gives "" for an
                    // entry that is not a string, and the check below skips it.
                    JSONArray clickArray = uploadInfo.getJSONArray("ec");

                    for (int i = 0; i < clickArray.length(); i++) {
                        String clickUrl = clickArray.optString(i);
                        if (!(clickUrl.equals("")) && (clickUrl.length() > 0)) {
                            AdUtils.uploadAdEvent(ctx, clickUrl, "click");
                            IydLog.i("ADAD", "adview点击Url:" + i + ":" + clickUrl);
                        }

                    }
                }
                else if (event.equals("show")) {
                    // Show URLs sit one level deeper than click URLs: an object "es" whose key "0"
                    // holds the string array.
                    JSONObject messageObject = uploadInfo.getJSONObject("es");
                    JSONArray showArray = messageObject.getJSONArray("0");
                    for (int i = 0; i < showArray.length(); i++) {
                        String showUrl = showArray.optString(i);
                        if (!(showUrl.equals("")) && (showUrl.length() > 0)) {
                            AdUtils.uploadAdEvent(ctx, showUrl, "show");
                            IydLog.i("ADAD", "adview展示oUrl" + i + ":" + showUrl);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
