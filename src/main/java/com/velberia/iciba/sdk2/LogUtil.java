package com.velberia.iciba.sdk2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.belderix.iydtools.app.AppHttpClient;
import com.belderix.iydtools.utils.Md5Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The SDK's helpers: device and package facts, signing and naming, and the event reports
 * (0 notification shown, 1 promoted package installed, 2 APK downloaded).
 */
final class LogUtil
{
  static boolean isPackageInstalled(Context paramContext, String paramString)
  {
    try
    {
      // Flag 0 asks for no extra details; only whether the package exists matters. A missing
      // package throws NameNotFoundException.
      paramContext.getPackageManager().getPackageInfo(paramString, 0);
      return true;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      return false;
    }
  }

  /** The request's signature: md5 of product id, client and timestamp. */
  static String makeSign(String paramString1, String paramString2, String paramString3)
  {
    // The parts are joined with no separator, so "ab","c" and "a","bc" give the same sign. The
    // order of the arguments matters.
    return Md5Utils.md5OfBytes((paramString1 + paramString2 + paramString3).getBytes(StandardCharsets.UTF_8));
  }

  /** A random id made once per install and kept. */
  static String getUuid(Context paramContext)
  {
    // Mode 0 is private. The id stays the same across restarts until the app's data is cleared.
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("velberia_sdk2", 0);
    String str = localSharedPreferences.getString("uuid", null);
    if (str == null)
    {
      str = UUID.randomUUID().toString();
      localSharedPreferences.edit().putString("uuid", str).apply();
    }
    return str;
  }

  static String getDeviceModel()
  {
    return Build.MODEL;
  }

  static boolean isNetworkAvailable(Context paramContext)
  {
    // Null when there is no active network.
    NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    return localNetworkInfo != null && localNetworkInfo.isAvailable();
  }

  /** A file name for a URL: its md5. */
  static String makeFileName(String paramString)
  {
    return Md5Utils.md5OfBytes(paramString.getBytes(StandardCharsets.UTF_8));
  }

  /** Sends the event on a thread of its own. */
  static void reportEvent(Context paramContext, int paramInt, long paramLong)
  {
    // The caller never waits for the report and never learns whether it arrived.
    new Thread(new ContextRunnable(paramContext, paramInt, paramLong)).start();
  }

  static void sendEvent(Context paramContext, int paramInt, long paramLong)
  {
    try
    {
      // Only the response code is read, which makes the request go out. The body is ignored, and
      // any failure only goes to the log.
      HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(AppHttpClient.route("https://api.dictionary.example/hao/stat.php?procid=" + paramLong + "&event=" + paramInt + "&uuid=" + getUuid(paramContext))).openConnection();
      // 8 s to connect and 30 s to read, in milliseconds.
      localHttpURLConnection.setConnectTimeout(8000);
      localHttpURLConnection.setReadTimeout(30000);
      localHttpURLConnection.getResponseCode();
      localHttpURLConnection.disconnect();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
}
