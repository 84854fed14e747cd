/*
 * Reports a click on an ad by requesting the click_url stored in the event's ad JSON. An analytics
 * event with action click.verify is posted only when the reply succeeds; a failure is silent.
 */
package com.belderix.ad.iydaction;

import android.content.Context;
import android.text.TextUtils;

import com.belderix.ad.parse.AdConfig;
import com.belderix.iydcore.ads.UrlEvent;
import com.belderix.iydtools.app.AppHttpClient;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.Md5Utils;

import okhttp3.Response;

public class LuomiAdClickAction extends BaseAction
{
  public LuomiAdClickAction(Context context)
  {
    super(context);
  }

  public void onEventBackgroundThread(UrlEvent event)
  {
    if (!event.isRequest())
      return;
    // Without JSON there is nothing to report, and JSON without click_url gives an empty array, so
    // no request is made.
    if (TextUtils.isEmpty(event.adJson))
      return;
    // getClickUrls yields at most one URL and never null.
    String[] urls = AdConfig.getClickUrls(event.adJson);
    for (int i = 0; (urls != null) && (i < urls.length); i++)
    {
      IydLog.i("LuomiAdClick", "LuomiAdClickAction  urls[" + i + "] =" + urls[i]);
      NetCallback callback = new NetCallback()
      {
        @Override
        public void onFailure(int statusCode, String message, Throwable error)
        {
        }

        @Override
        public void onSuccess(int statusCode, Response response, String body)
        {
          // Only verified clicks are counted, so the analytics total can be lower than the number
          // of clicks made.
          EventUtils.postEvent("IydLogoActivity", "ad", "click.verify", "luomi_kaiping", "1");
        }
      };
      AppHttpClient httpClient = this.mIydApp.getHttpClient();
      String url = urls[i];
      String urlMd5 = Md5Utils.md5OfString(urls[i]);
      httpClient.requestSimple(url, LuomiAdClickAction.class, "LuomiAdClickAction" + urlMd5, null, false, callback);
    }
  }
}
