/*
 * Reports a click on an ad by sending a request to each click-tracking URL found in the event's ad
 * JSON, passing along the event's user agent. Replies are ignored, and nothing is posted back.
 */
package com.belderix.ad.iydaction;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.ad.parse.AdJsonParser;
import com.belderix.iydcore.ads.UrlKeyEvent;
import com.belderix.iydtools.app.AppHttpClient;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.Md5Utils;

import okhttp3.Response;

public class InMobiAdClickAction extends BaseAction
{
  public InMobiAdClickAction(Context context)
  {
    super(context);
  }

  public void onEventBackgroundThread(UrlKeyEvent event)
  {
    if (!event.isRequest())
      return;
    // A null or empty ad JSON is ignored, and so is JSON without trackers, because the parser then
    // returns null and the loop does not run.
    if (TextUtils.isEmpty(event.adJson))
      return;
    // The ad JSON's click trackers are pinged one by one.
    String[] urls = AdJsonParser.getClickTrackingUrls(event.adJson);
    for (int i = 0; (urls != null) && (i < urls.length); i++)
    {
      IydLog.i("GetInmobi", "InMobiAdClickAction  urls[" + i + "] =" + urls[i]);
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
      // Hashing the URL gives each tracker its own request key, e.g. two trackers produce two keys
      // that share the same prefix.
      String urlMd5 = Md5Utils.md5OfString(urls[i]);
      httpClient.requestWithKey(url, InMobiAdShowAction.class, "InMobiAdClickAction" + urlMd5, null, false, callback, event.userAgent);
    }
  }
}
