/*
 * Builds a signed request for an ad slot, downloads its image to a fixed file under the app's base
 * path, and posts the landing URL with that file path back on the event bus. Device info (IMEI,
 * network class, OS, model and, with fine-location permission, the last known coordinates) is
 * collected as JSON, compressed, Base64-encoded and signed with SHA-1 together with a timestamp
 * and a random nonce. The image fetch uses a plain HttpURLConnection under a process-wide
 * CookieManager, so cookies set by the server persist across requests. A failed download or
 * signing step ends in a result event with both fields null.
 */
package com.belderix.ad.iydaction;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.belderix.iydcore.ads.GetTuiADataEvent;
import com.belderix.iyd.iydaction.bookCity.CustomDeviceInfoAction;
import com.belderix.iydtools.app.AppHttpClient;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.DeviceUtils;
import com.belderix.iydtools.PermissionUtils;
import com.belderix.iydtools.utils.Base64Utils;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.Sha1Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class GetTuiADataAction extends BaseAction
{
  /**
   * Shared by all instances and installed as the JVM-wide default cookie handler, so
   * HttpURLConnection requests in the process store and resend cookies.
   */
  public static CookieManager manager;

  public GetTuiADataAction(Context context)
  {
    super(context);
  }

  /**
   * Saves the body fetched from url to .ad/tuia.jpg under the base path, replacing any earlier
   * file, and returns that path; any exception while fetching or writing, including one caused by
   * a null stream after a non-200 reply, yields null.
   */
  private String downloadPicture(String url)
  {
    try
    {
      InputStream inputStream = getInputStreamByGet(url);
      String path = PathUtils.getBasePath() + ".ad" + File.separator + "tuia.jpg";
      File file = new File(path);
      if (!file.getParentFile().exists())
        file.getParentFile().mkdirs();
      if (file.exists())
        file.delete();
      FileOutputStream outputStream = new FileOutputStream(new File(path));
      byte[] buffer = new byte[1024];
      while (true)
      {
        int read = inputStream.read(buffer);
        if (read <= 0)
          break;
        outputStream.write(buffer, 0, read);
      }
      inputStream.close();
      outputStream.close();
      return path;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Opens a GET to the URL as rewritten by AppHttpClient.route, with 5 s connect and read
   * timeouts, and returns the body stream only for status 200; any other status or an IOException
   * returns null, and the caller must close the stream.
   */
  public static InputStream getInputStreamByGet(String url)
  {
    try
    {
      HttpURLConnection connection = (HttpURLConnection)new URL(AppHttpClient.route(url)).openConnection();
      connection.setReadTimeout(5000);
      connection.setConnectTimeout(5000);
      connection.setRequestMethod("GET");
      connection.setUseCaches(true);
      connection.setDoOutput(true);
      if (connection.getResponseCode() == 200)
        return connection.getInputStream();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Classifies the connection as wifi, 2G, 3G, 4G or noNet. Wifi wins when the wifi network is
   * connected or connecting; otherwise a connected or connecting mobile network is classed by the
   * active network's subtype code, e.g. subtype 13 gives 4G, and unlisted subtypes fall back to
   * matching the subtype name.
   */
  private String getNetworkState(Context context)
  {
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    if (connectivityManager == null)
      return "noNet";
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    if ((activeNetworkInfo != null) && (activeNetworkInfo.isAvailable()))
    {
      // Network type 1 is wifi and 0 is mobile in ConnectivityManager's constants.
      NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
      if (wifiInfo != null)
      {
        NetworkInfo.State wifiState = wifiInfo.getState();
        if ((wifiState != null) && ((wifiState == NetworkInfo.State.CONNECTED) || (wifiState == NetworkInfo.State.CONNECTING)))
          return "wifi";
      }
      NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
      if (mobileInfo != null)
      {
        NetworkInfo.State mobileState = mobileInfo.getState();
        String subtypeName = mobileInfo.getSubtypeName();
        if ((mobileState != null) && ((mobileState == NetworkInfo.State.CONNECTED) || (mobileState == NetworkInfo.State.CONNECTING)))
          switch (activeNetworkInfo.getSubtype())
          {
          case 1:
          case 2:
          case 4:
          case 7:
          case 11:
            return "2G";
          case 3:
          case 5:
          case 6:
          case 8:
          case 9:
          case 10:
          case 12:
          case 14:
          case 15:
            return "3G";
          case 13:
            return "4G";
          default:
            if ((subtypeName.equalsIgnoreCase("TD-SCDMA")) || (subtypeName.equalsIgnoreCase("WCDMA")) || (subtypeName.equalsIgnoreCase("CDMA2000")))
              return "3G";
            return "noNet";
          }
      }
      return "noNet";
    }
    return "noNet";
  }

  public void onEventBackgroundThread(GetTuiADataEvent event)
  {
    if (!event.isRequest())
      return;
    // CookieManager exists only from API level 9, so older devices fetch without cookie handling.
    if (Build.VERSION.SDK_INT >= 9)
    {
      if (manager == null)
        manager = new CookieManager();
      manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
      CookieHandler.setDefault(manager);
    }
    System.currentTimeMillis();
    JSONObject deviceInfo = new JSONObject();
    try
    {
      deviceInfo.put("imei", DeviceUtils.getIMEI(this.mIydApp));
      deviceInfo.put("nt", getNetworkState(this.mIydApp));
      deviceInfo.put("os", "Android");
      deviceInfo.put("os_version", Build.VERSION.SDK_INT);
      deviceInfo.put("model", Build.MODEL);
      if (PermissionUtils.hasPermission("android.permission.ACCESS_FINE_LOCATION", this.mIydApp))
      {
        LocationManager locationManager = (LocationManager)this.mIydApp.getSystemService("location");
        List<String> providers = locationManager.getProviders(true);
        String provider;
        // GPS is preferred over the network provider; with neither enabled, no coordinates are
        // added.
        if (providers.contains("gps"))
          provider = "gps";
        else if (providers.contains("network"))
          provider = "network";
        else
          provider = null;
        if (!TextUtils.isEmpty(provider))
        {
          Location location = locationManager.getLastKnownLocation(provider);
          deviceInfo.put("longitude", location.getLongitude());
          deviceInfo.put("latitude", location.getLatitude());
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
      FileUtils.writeString(deviceInfo.toString(), PathUtils.getBasePath() + ".md");
      // The signature covers the raw Base64 md, while the URLs carry its URL-encoded form.
      String md = Base64Utils.encodeToString(CustomDeviceInfoAction.compress(deviceInfo.toString()), 2);
      String encodedMd = URLEncoder.encode(md);
      // The timestamp and nonce are fixed once, so the landing URL and the image URL share a
      // single signature.
      long timestamp = System.currentTimeMillis();
      long nonce = new Random().nextLong();
      // The field order in the signed string is fixed as appSecret, md, nonce, timestamp; changing
      // it changes the signature.
      String signature = Sha1Utils.sha1OfString("appSecret=YOUR_TUIA_APP_SECRET&md=" + md + "&nonce=" + nonce + "&timestamp=" + timestamp);
      String landingUrl = "https://engine.lvehaisen.com/index/activity?appKey=YOUR_TUIA_APP_KEY&adslotId=4779&md=" + encodedMd + "&timestamp=" + timestamp + "&nonce=" + nonce + "&signature=" + signature;
      String picturePath = downloadPicture("http://engine.tuia.cn/index/image/get?appKey=YOUR_TUIA_APP_KEY&adslotId=4779&md=" + encodedMd + "&timestamp=" + timestamp + "&nonce=" + nonce + "&signature=" + signature);
      // An empty result means the image could not be saved, and then the landing URL is dropped as
      // well.
      if (TextUtils.isEmpty(picturePath))
      {
        GetTuiADataEvent result = new GetTuiADataEvent(null, null);
        this.mEventBus.post(result);
      }
      else
      {
        GetTuiADataEvent result = new GetTuiADataEvent(landingUrl, picturePath);
        this.mEventBus.post(result);
      }
    }
    catch (Exception e)
    {
      GetTuiADataEvent result = new GetTuiADataEvent(null, null);
      this.mEventBus.post(result);
      e.printStackTrace();
    }
  }
}
