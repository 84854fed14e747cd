/*
 * Handles a StringDataEvent request on a background thread by building a native ad request as JSON
 * and posting it over HTTP. The JSON carries the app id and package, one native impression, and
 * device identifiers sent only as MD5 and SHA-1 hashes of the IMEI and Android ID. The reply comes
 * back through the event bus as a new StringDataEvent: success carries the raw response body, and
 * failure carries null.
 */
package com.belderix.ad.iydaction;

import android.content.Context;

import com.belderix.iydcore.ads.StringDataEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.DeviceUtils;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.iydtools.utils.Sha1Utils;

import okhttp3.Response;

import org.json.JSONObject;

public class GetInmobiAdAction extends BaseAction
{
  public GetInmobiAdAction(Context context)
  {
    super(context);
  }

  public void onEventBackgroundThread(StringDataEvent event)
  {
    if (!event.isRequest())
      return;
    JSONObject request = new JSONObject();
    // If a put throws while the JSON is being built, the exception is printed and the request is
    // still sent with the fields added up to that point.
    try
    {
      JSONObject app = new JSONObject();
      app.put("id", "YOUR_INMOBI_APP_ID");
      app.put("bundle", ChannelUtils.getPackageName());
      request.put("app", app);
      JSONObject imp = new JSONObject();
      JSONObject nativeObject = new JSONObject();
      nativeObject.put("layout", 0);
      imp.put("native", nativeObject);
      imp.put("secure", 0);
      imp.put("trackertype", "url_ping");
      JSONObject impExt = new JSONObject();
      impExt.put("ads", 1);
      imp.put("ext", impExt);
      request.put("imp", imp);
      JSONObject device = new JSONObject();
      // Raw identifiers are not sent; each goes out only as a hash, with the MD5 and SHA-1 of the
      // same value under separate keys.
      String md5Imei = Md5Utils.md5OfString(DeviceUtils.getIMEI(this.mIydApp));
      device.put("md5_imei", md5Imei);
      String sha1Imei = Sha1Utils.sha1OfString(DeviceUtils.getIMEI(this.mIydApp));
      device.put("sha1_imei", sha1Imei);
      String sha1AndroidId = Sha1Utils.sha1OfString(DeviceUtils.getAndroidId(this.mIydApp));
      device.put("o1", sha1AndroidId);
      String md5AndroidId = Md5Utils.md5OfString(DeviceUtils.getAndroidId(this.mIydApp));
      device.put("um5", md5AndroidId);
      // The user agent is also passed as the request's last argument.
      device.put("ua", event.userAgent);
      request.put("device", device);
      JSONObject ext = new JSONObject();
      ext.put("responseformat", "json");
      request.put("ext", ext);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    NetCallback callback = new NetCallback()
    {
      @Override
      public void onFailure(int statusCode, String message, Throwable error)
      {
        // A failure carries no body, so listeners must check the success flag before reading the
        // data.
        StringDataEvent result = new StringDataEvent(false, null);
        GetInmobiAdAction.this.mEventBus.post(result);
      }

      @Override
      public void onSuccess(int statusCode, Response response, String body)
      {
        IydLog.i("GetInmobi", "onSuccess statusCode=" + statusCode + " s=" + body);
        // The raw body is forwarded unparsed, so parsing is left to whoever receives the event.
        StringDataEvent result = new StringDataEvent(true, body);
        GetInmobiAdAction.this.mEventBus.post(result);
      }
    };
    this.mIydApp.getHttpClient().requestPost(NetConfig.INMOBI_AD_URL, GetInmobiAdAction.class, "GetInmobiAdAction", null, request, true, null, callback, event.userAgent);
  }
}
