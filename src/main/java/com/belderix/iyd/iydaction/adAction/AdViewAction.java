/*
 * Fetches a single ad from the AdView open API on a background-thread event and caches it locally.
 * The event handler supplies the screen size, and getAdView builds the request parameters and
 * sends them through the app's HTTP client. On success, the callback stores the raw response, its
 * fetch time and a downloaded image under the "adview" cache tag. A network error, an empty body,
 * a res of "0" and a missing first ad each clear the "adview" image cache.
 */
package com.belderix.iyd.iydaction.adAction;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.adutils.AdRequest;
import com.belderix.iydtools.adutils.AdUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.AdViewEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.ScreenUtils;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.net.NetCallback;

import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdViewAction extends BaseAction {

    public AdViewAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(AdViewEvent event) {
        // A request goes out unless the event is a request and no user ID is stored. Because the
        // ID is read with a null default, an absent ID and an empty one are treated alike.
        if (!(event.isRequest() && TextUtils.isEmpty(PrefUtils.getString(SPKey.USER_ID, null)))) {
            String url = "http://open.adview.cn/agent/openRequest.do";
            String screen_height = String.valueOf(ScreenUtils.getScreenHeight(mIydApp));
            String screen_width = String.valueOf(ScreenUtils.getScreenWidth(mIydApp));
            getAdView(url, screen_height, screen_width);
        }
    }

    private void getAdView(String url, String screen_height, String screen_width) {
        // Width is passed before height here, the reverse of this method's parameter order.
        Map<String, String> params = AdRequest.buildRequestParams(mIydApp, "4", screen_width, screen_height);
        mIydApp.getHttpClient().sendRequest(url, AdViewAction.class, "AdView", params, false, new NetCallback() {
            @Override
            public void onFailure(int statusCode, String error, Throwable e) {
                AdUtils.clearCache(PathUtils.getImageDir(), "adview");
                IydLog.i("ADVIEW", "失败：" + "statusCode:" + statusCode + ",error:" + error);
            }

            @Override
            public void onSuccess(int statusCode, Response response, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    IydLog.i("ADVIEW", "response=null");
                    AdUtils.clearCache(PathUtils.getImageDir(), "adview");
                    return;
                }

                IydLog.i("ADVIEW", "成功：" + responseString);

                try {
                    JSONObject sup = new JSONObject(responseString);

                    // optString returns an empty string rather than null for a missing "res", so
                    // only an explicit "0" takes the failure branch. Any other value, including a
                    // missing key, is handled as a returned ad.
                    String res = sup.optString("res");
                    if (res.equals("0")) {
                        String res_msg = sup.optString("mg");
                        IydLog.i("ADVIEW", "返回信息：" + res_msg);
                        AdUtils.clearCache(PathUtils.getImageDir(), "adview");
                    } else {
                        // Only the first ad and its first image URL are used; a missing or empty
                        // "ad" array clears the cache, while a missing "api" array makes this throw
                        // a NullPointerException, which the JSONException catch does not handle.
                        JSONArray ads = sup.optJSONArray("ad");
                        JSONObject ad = ads == null ? null : ads.optJSONObject(0);
                        if (ad == null) {
                            AdUtils.clearCache(PathUtils.getImageDir(), "adview");
                            return;
                        }
                        String adImageUrl = ad.optJSONArray("api").optString(0);
                        IydLog.i("ADVIEW", "adImageUrl:" + adImageUrl);
                        // optInt gives 0 when "at" is missing or not numeric.
                        int adType = ad.optInt("at");
                        IydLog.i("ADVIEW", "返回的广告素材类型:" + adType);
                        if (adType == 5 || adImageUrl != null) {

                            // The same timestamp is stored as the response time and used in the
                            // image file name; for example, time 1700 yields "adview_1700.jpg".
                            long time = System.currentTimeMillis();
                            AdUtils.saveString(mIydApp, "adview_response", responseString);
                            AdUtils.saveLong(mIydApp, "adview_response_time", time);

                            String imgName = "adview_" + time + ".jpg";
                            String savePath = PathUtils.getImageDir() + imgName;
                            // Older "adview" cache files are cleared just before the new image is
                            // fetched into the same directory.
                            AdUtils.clearCache(PathUtils.getImageDir(), "adview");
                            AdUtils.downloadAdImage(mIydApp, adImageUrl, savePath, "adview");
                        } else {
                            AdUtils.clearCache(PathUtils.getImageDir(), "adview");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
