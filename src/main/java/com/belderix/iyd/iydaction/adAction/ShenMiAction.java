/*
 * Requests a single ad from the Shenmi ad API on a background-thread event and caches its response
 * and image. The handler passes the screen size to getShenMi, which builds parameters with
 * ShenmiAdRequest and fetches raw bytes through the app's RawHttpClient. The callback decodes the
 * bytes as UTF-8 and wipes the previous "shenmi" cache. On code 0 it saves the response, its time
 * and a false cache flag, then downloads the first ad's image.
 */
package com.belderix.iyd.iydaction.adAction;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.adutils.AdUtils;
import com.belderix.iydtools.adutils.ShenmiAdRequest;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.app.RawHttpClient;
import com.belderix.iydtools.event.AdDownloadEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.ScreenUtils;
import com.belderix.iydtools.utils.PathUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class ShenMiAction extends BaseAction {

    public ShenMiAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(AdDownloadEvent event) {
        // Same gate as the AdView action: the fetch is skipped only for a request made while no
        // user ID is stored.
        if (!(event.isRequest() && TextUtils.isEmpty(PrefUtils.getString(SPKey.USER_ID, null)))) {
            String url = "http://api.snmi.cn/v10/getad";
            String screen_height = String.valueOf(ScreenUtils.getScreenHeight(mIydApp));
            String screen_width = String.valueOf(ScreenUtils.getScreenWidth(mIydApp));
            getShenMi(url, screen_height, screen_width);
        }
    }

    private void getShenMi(String url, String screen_height, String screen_width) {
        // Width comes before height here too, the reverse of getShenMi's parameter order.
        Map<String, String> params = ShenmiAdRequest.buildParams(mIydApp, screen_width, screen_height);
        IydLog.i("SHENMI", "开始请求");
        mIydApp.getRawHttpClient().fetch("ShenMiAd", url, params, new RawHttpClient.DataCallback() {
            @Override
            public void onSuccess(byte[] data) {
                IydLog.i("SHENMI", "成功");
                if (data == null) {
                    IydLog.i("SHENMI", "null");
                    return;
                }

                String str = null;
                try {
                    str = new String(data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                IydLog.i("SHENMI", "返回数据：" + str);

                // The old cache is dropped before the response is parsed, so a non-zero code or a
                // parse failure leaves no Shenmi ad stored.
                AdUtils.clearCache(PathUtils.getImageDir(), "shenmi");
                AdUtils.removeString(mIydApp, "shenmi_response");

                try {
                    JSONObject sup = new JSONObject(str);
                    // optInt yields 0 for a missing "code", so a body without that key is handled
                    // as success.
                    int code = sup.optInt("code");
                    IydLog.i("SHENMI", "code：" + code);
                    if (code != 0) {
                        return;
                    }
                    final long time = System.currentTimeMillis();
                    AdUtils.saveLong(mIydApp, "shenmi_response_time", time);
                    AdUtils.saveString(mIydApp, "shenmi_response", str);
                    // The "shenmi_cache" flag is reset to false with each stored response.
                    AdUtils.saveBoolean(mIydApp, "shenmi_cache", false);

                    JSONObject ads = sup.optJSONArray("ads").optJSONObject(0);
                    String imgUrl = ads.optString("src");
                    IydLog.i("SHENMI", "imgUrl:" + imgUrl);

                    // The file name takes a fresh timestamp, which can differ from the saved
                    // response time.
                    String imgName = "shenmi_" + System.currentTimeMillis() + ".jpg";
                    String savePath = PathUtils.getImageDir() + imgName;
                    AdUtils.downloadAdImage(mIydApp, imgUrl, savePath, "shenmi");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo) {
                IydLog.i("SHENMI", "失败码:" + errorNo);
                AdUtils.clearCache(PathUtils.getImageDir(), "shenmi");
                AdUtils.removeString(mIydApp, "shenmi_response");
            }

        });

    }

}
