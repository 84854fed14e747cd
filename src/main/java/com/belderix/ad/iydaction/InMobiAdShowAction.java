/*
 * Reports that an ad was shown by sending a request to every impression-tracking URL in the
 * event's ad JSON. It works like the click reporter and differs only in the tracking event it
 * reads and in its key prefix; no result event is posted.
 */
package com.belderix.ad.iydaction;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.ad.parse.AdJsonParser;
import com.belderix.iydcore.ads.UrlTextEvent;
import com.belderix.iydtools.app.AppHttpClient;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.Md5Utils;

import okhttp3.Response;

public class InMobiAdShowAction extends BaseAction
{
  public InMobiAdShowAction(Context context)
  {
    super(context);
  }

  public void onEventBackgroundThread(UrlTextEvent event)
  {
    if (!event.isRequest())
      return;
    // Null or empty JSON stops here; JSON that lacks the tracker list yields null URLs, which the
    // loop guard treats as zero trackers.
    if (TextUtils.isEmpty(event.adJson))
      return;
    // The impression trackers come from the ad JSON's tracking event "18".
    String[] urls = AdJsonParser.getShowTrackingUrls(event.adJson);
    for (int i = 0; (urls != null) && (i < urls.length); i++)
    {
      IydLog.i("GetInmobi", "InMobiAdShowAction  urls[" + i + "] =" + urls[i]);
      // The callbacks are empty, so a failed ping is neither retried nor reported.
      NetCallback callback = new NetCallback()
      {
        @Override
        public void onFailure(int statusCode, String message, Throwable error)
        {
        }

        @Override
        public void onSuccess(int statusCode, Response response, String body)
        {
        }
      };
      AppHttpClient httpClient = this.mIydApp.getHttpClient();
      String url = urls[i];
      String urlMd5 = Md5Utils.md5OfString(urls[i]);
      // Each key is unique per URL through its MD5. The user agent goes with every ping, and results
      // are ignored.
      httpClient.requestWithKey(url, InMobiAdShowAction.class, "InMobiAdShowAction" + urlMd5, null, false, callback, event.userAgent);
    }
  }
}
