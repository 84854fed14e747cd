/*
 * Fetches an ad of a requested kind by building a GET URL from the event's type and size, the
 * device IMEI and the Android release, using the screen size when the event gives none. Each reply
 * is posted as a TypedDataEvent tagged with the request's type, so listeners can tell which kind
 * of ad it answers. A body whose succ field is 1 counts as success; any other parsed body is
 * posted as a failure but still carries the body.
 */
package com.belderix.ad.iydaction;

import android.content.Context;
import android.os.Build;

import com.belderix.iydcore.ads.TypedDataEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.DeviceUtils;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.ScreenUtils;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLuomiAdAction extends BaseAction
{
  public GetLuomiAdAction(Context context)
  {
    super(context);
  }

  public void onEventBackgroundThread(final TypedDataEvent event)
  {
    if (!event.isRequest())
      return;
    String imei = DeviceUtils.getIMEI(this.mIydApp);
    // A zero size in the event falls back to the screen size, e.g. width 0 on a 1080-wide screen
    // gives sw=1080.
    int width = event.width != 0 ? event.width : this.mIydApp.getScreenWidth();
    int height = event.height != 0 ? event.height : this.mIydApp.getScreenHeight();
    String osVersion = Build.VERSION.RELEASE;
    // Types 0 and 2 keep the event's size or its screen fallback; only type 1 replaces both
    // values.
    String path = "";
    if (event.type == 0)
    {
      path = "api.php?z=12886";
    }
    else if (event.type == 1)
    {
      path = "api.php?z=12892";
      // banner: full screen width, 75dp high
      width = this.mIydApp.getScreenWidth();
      height = ScreenUtils.dpToPx(this.mIydApp, 75.0F);
    }
    else if (event.type == 2)
    {
      path = "videotrans.php?z=12894";
    }
    // With zero sizes in the event on a 1080x1920 screen, the query ends in sw=1080&sh=1920&osver=
    // followed by the release string.
    String url = "http://sdk.cferw.com/" + path + "&appkey=YOUR_LUOMI_APP_KEY" + "&deviceId=" + imei + "&sw=" + String.valueOf(width) + "&sh=" + String.valueOf(height) + "&osver=" + osVersion;
    NetCallback callback = new NetCallback()
    {
      @Override
      public void onFailure(int statusCode, String message, Throwable error)
      {
        TypedDataEvent result = new TypedDataEvent(false, null, event.type);
        GetLuomiAdAction.this.mEventBus.post(result);
      }

      @Override
      public void onSuccess(int statusCode, Response response, String body)
      {
        IydLog.i("GetLuomiAdAction", "onSuccess statusCode=" + statusCode + " s=" + body);
        try
        {
          JSONObject object = new JSONObject(body);
          if (object.optInt("succ") == 1)
          {
            TypedDataEvent result = new TypedDataEvent(true, body, event.type);
            GetLuomiAdAction.this.mEventBus.post(result);
          }
          else
          {
            // The code field is only logged; the failure event carries the full body for receivers
            // that want the detail.
            String code = object.optString("code");
            IydLog.i("GetLuomiAdAction", "onSuccess Code=" + code);
            TypedDataEvent result = new TypedDataEvent(false, body, event.type);
            GetLuomiAdAction.this.mEventBus.post(result);
          }
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    };
    this.mIydApp.getHttpClient().request(url, GetLuomiAdAction.class, "GetLuomiAdAction", callback);
  }
}
