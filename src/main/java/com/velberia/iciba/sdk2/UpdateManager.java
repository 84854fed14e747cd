package com.velberia.iciba.sdk2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import com.belderix.iydtools.app.AppHttpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class UpdateManager
{
  public static boolean sdkDisabled = false;
  static Context context;
  static long procId = 0L;
  Handler handler;
  private KBroadcastReceiver receiver;
  Notification notification;
  NotificationManager notificationManager;
  String filePath;
  String url = "";
  boolean downloaded = false;
  String jumpUrl = "";
  String packageName = "";
  int type = 1;
  String titleText = "";
  String contentText = "";
  String iconUrl = "";

  static
  {
    UpdateManager.class.getSimpleName();
  }

  public UpdateManager(Context paramContext)
  {
    context = paramContext;
  }

  static String buildCheckUrl(UpdateManager paramUpdateManager)
  {
    String procIdParam = "?procid=" + procId;
    String installFlagParam = "&installflag=" + (LogUtil.isPackageInstalled(context, "com.velberia") ? 1 : 0);
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
    String timestampParam = "&timestamp=" + timestamp;
    String sign = LogUtil.makeSign("" + procId, "1", timestamp);
    String uuidParam = "&uuid=" + LogUtil.getUuid(context);
    String systemVersionParam = "&sv=android" + Build.VERSION.RELEASE;
    String versionParam = "&v=" + "4.3";
    String modelParam = "&m=" + URLEncoder.encode(LogUtil.getDeviceModel());
    return AppHttpClient.route("https://api.dictionary.example/hao/open.php" + procIdParam + installFlagParam + "&client=1" + timestampParam + "&sign=" + sign + uuidParam + systemVersionParam + versionParam + modelParam);
  }

  static void checkUpdate(UpdateManager paramUpdateManager, String paramString)
  {
    if (!LogUtil.isNetworkAvailable(context))
      return;
    String str;
    try
    {
      HttpURLConnection localHttpURLConnection = (HttpURLConnection)new URL(paramString).openConnection();
      localHttpURLConnection.setConnectTimeout(8000);
      localHttpURLConnection.setReadTimeout(30000);
      localHttpURLConnection.setRequestMethod("GET");
      localHttpURLConnection.setRequestProperty("Accept-Encoding", "identity");
      localHttpURLConnection.connect();
      InputStream localInputStream = localHttpURLConnection.getInputStream();
      ByteArrayBuffer localByteArrayBuffer = new ByteArrayBuffer(4096);
      int i;
      while ((i = localInputStream.read()) != -1)
        localByteArrayBuffer.append(i);
      str = new String(localByteArrayBuffer.buffer(), 0, localByteArrayBuffer.length(), "UTF-8");
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      return;
    }
    if (TextUtils.isEmpty(str))
      return;
    try
    {
      JSONObject localJSONObject1 = new JSONObject(str);
      if (localJSONObject1.optInt("error_code") != 0)
        return;
      paramUpdateManager.type = localJSONObject1.optInt("type", 100);
      sdkDisabled = localJSONObject1.optInt("enable", 1) == 0;
      if ((localJSONObject1.optInt("status", 1) != 0) && (paramUpdateManager.type != 100))
      {
        JSONObject localJSONObject2 = localJSONObject1.optJSONObject("message");
        if (localJSONObject2 == null)
          return;
        if (paramUpdateManager.type == 0)
        {
          paramUpdateManager.url = localJSONObject2.optString("url");
          if (TextUtils.isEmpty(paramUpdateManager.url))
            return;
        }
        else
        {
          paramUpdateManager.iconUrl = localJSONObject2.optString("iconUrl");
          paramUpdateManager.titleText = localJSONObject2.optString("titleText");
          paramUpdateManager.contentText = localJSONObject2.optString("contentText");
          if (paramUpdateManager.type == 1)
          {
            paramUpdateManager.packageName = localJSONObject2.optString("packString");
          }
          else if (paramUpdateManager.type == 2)
          {
            paramUpdateManager.jumpUrl = localJSONObject2.optString("jumpUrl");
            if (TextUtils.isEmpty(paramUpdateManager.jumpUrl))
              return;
          }
        }
        paramUpdateManager.handler.post(new ConfigCheckTask(paramUpdateManager));
      }
    }
    catch (Exception localException2)
    {
      localException2.printStackTrace();
    }
  }

  static void download(UpdateManager paramUpdateManager)
  {
    if (!LogUtil.isNetworkAvailable(context))
      return;
    int responseCode = 0;
    paramUpdateManager.downloaded = false;
    RandomAccessFile localRandomAccessFile = null;
    FileChannel localFileChannel = null;
    FileLock localFileLock = null;
    InputStream localInputStream = null;
    HttpURLConnection localHttpURLConnection = null;
    try
    {
      String str;
      if (paramUpdateManager.type == 0)
        str = paramUpdateManager.url;
      else
        str = paramUpdateManager.iconUrl;
      paramUpdateManager.filePath = SdkStorage.downloadDir + File.separator + LogUtil.makeFileName(str + procId);
      if (TextUtils.isEmpty(str))
      {
        if (paramUpdateManager.type != 0)
          paramUpdateManager.handler.post(new NotifyDownloadTask(paramUpdateManager));
        return;
      }
      if (new File(paramUpdateManager.filePath).exists())
      {
        if (paramUpdateManager.type != 0)
        {
          paramUpdateManager.handler.post(new NotifyCachedTask(paramUpdateManager));
          return;
        }
        new File(paramUpdateManager.filePath).delete();
      }
      URL localURL = new URL(str);
      localHttpURLConnection = (HttpURLConnection)localURL.openConnection();
      localHttpURLConnection.setConnectTimeout(8000);
      localHttpURLConnection.setReadTimeout(30000);
      localHttpURLConnection.setRequestMethod("GET");
      localHttpURLConnection.setRequestProperty("Accept-Encoding", "identity");
      int contentLength = localHttpURLConnection.getContentLength();
      localHttpURLConnection.disconnect();
      File localTempFile = new File(paramUpdateManager.filePath + ".tm");
      long start = 0L;
      // a shorter temp file from an earlier attempt is resumed, anything else starts over
      if (!localTempFile.exists())
      {
        new File(localTempFile.getParent()).mkdirs();
      }
      else
      {
        long length = localTempFile.length();
        if (length < contentLength)
        {
          start = length;
        }
        else
        {
          localTempFile.delete();
          new File(localTempFile.getParent()).mkdirs();
        }
      }
      localHttpURLConnection = (HttpURLConnection)localURL.openConnection();
      localHttpURLConnection.setConnectTimeout(5000);
      localHttpURLConnection.setReadTimeout(60000);
      localHttpURLConnection.setRequestMethod("GET");
      localHttpURLConnection.setRequestProperty("Range", "bytes=" + start + "-" + contentLength);
      try
      {
        localRandomAccessFile = new RandomAccessFile(localTempFile, "rw");
        localRandomAccessFile.seek(localRandomAccessFile.length());
        localFileChannel = localRandomAccessFile.getChannel();
        localFileLock = localFileChannel.lock();
        localInputStream = localHttpURLConnection.getInputStream();
      }
      catch (Exception localException)
      {
        return;
      }
      ByteArrayBuffer localByteArrayBuffer = new ByteArrayBuffer(20480);
      byte[] arrayOfByte = new byte[4096];
      int count = 1;
      boolean complete;
      while (true)
      {
        int read;
        try
        {
          read = localInputStream.read(arrayOfByte);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          complete = false;
          break;
        }
        if (read == -1)
        {
          complete = true;
          break;
        }
        localByteArrayBuffer.append(arrayOfByte, 0, read);
        // write to disk every tenth read
        if (count % 10 != 0)
        {
          count++;
          continue;
        }
        try
        {
          localRandomAccessFile.write(localByteArrayBuffer.buffer(), 0, localByteArrayBuffer.length());
        }
        catch (Exception localException)
        {
          complete = false;
          break;
        }
        localByteArrayBuffer.clear();
        // the temp file was removed meanwhile
        if (!localTempFile.exists())
        {
          complete = false;
          break;
        }
        count = 1;
      }
      if (localByteArrayBuffer.length() > 0)
      {
        try
        {
          localRandomAccessFile.write(localByteArrayBuffer.buffer(), 0, localByteArrayBuffer.length());
        }
        catch (Exception localException)
        {
          complete = false;
        }
        localByteArrayBuffer.clear();
      }
      if (complete)
      {
        File localFile = new File(paramUpdateManager.filePath);
        if (localFile.exists())
          localFile.delete();
        localTempFile.renameTo(localFile);
        localRandomAccessFile.close();
        localRandomAccessFile = null;
        paramUpdateManager.downloaded = true;
      }
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      try
      {
        responseCode = localHttpURLConnection.getResponseCode();
      }
      catch (Exception localException2)
      {
      }
      // range not satisfiable: the temp file cannot be resumed
      if (responseCode == 416)
      {
        try
        {
          File localTempFile = new File(paramUpdateManager.filePath + ".tm");
          if (localTempFile.exists())
            localTempFile.delete();
        }
        catch (Exception localException3)
        {
        }
      }
    }
    finally
    {
      try
      {
        if (localInputStream != null)
          localInputStream.close();
        if (localRandomAccessFile != null)
          localRandomAccessFile.close();
        if (localHttpURLConnection != null)
          localHttpURLConnection.disconnect();
        if (paramUpdateManager.downloaded)
          paramUpdateManager.handler.post(new SyncRunnable(paramUpdateManager));
      }
      catch (Exception localException4)
      {
        localException4.printStackTrace();
      }
      if (localFileLock != null)
      {
        try
        {
          localFileLock.release();
        }
        catch (IOException localIOException1)
        {
          localIOException1.printStackTrace();
        }
      }
      if (localFileChannel != null)
      {
        try
        {
          localFileChannel.close();
        }
        catch (IOException localIOException2)
        {
          localIOException2.printStackTrace();
        }
      }
    }
  }

  static void showNotification(UpdateManager paramUpdateManager)
  {
    if (paramUpdateManager.notificationManager == null)
      paramUpdateManager.notificationManager = ((NotificationManager)context.getSystemService("notification"));
    paramUpdateManager.notification = new Notification();
    Intent localIntent = null;
    InputStream localInputStream;
    try
    {
      localInputStream = new FileInputStream(new File(paramUpdateManager.filePath));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      localInputStream = null;
    }
    if (localInputStream == null)
    {
      try
      {
        localInputStream = context.getResources().getAssets().open("ciba_logo");
      }
      catch (IOException localIOException)
      {
        localIOException.printStackTrace();
      }
    }
    if (localInputStream != null)
    {
      String model = LogUtil.getDeviceModel();
      boolean showLargeIcon;
      if (!TextUtils.isEmpty(model))
      {
        String lowerModel = model.toLowerCase();
        // no large icon on these devices
        showLargeIcon = !(lowerModel.contains("htc") || lowerModel.contains("lenovo"));
      }
      else
      {
        showLargeIcon = true;
      }
      if (showLargeIcon)
        paramUpdateManager.notification.largeIcon = BitmapFactory.decodeStream(localInputStream);
    }
    int i = context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
    if (i > 0)
      paramUpdateManager.notification.icon = i;
    else
      paramUpdateManager.notification.icon = android.R.drawable.btn_default;
    paramUpdateManager.notification.when = 0L;
    paramUpdateManager.notification.extras.putCharSequence(Notification.EXTRA_TITLE, paramUpdateManager.titleText);
    paramUpdateManager.notification.extras.putCharSequence(Notification.EXTRA_TEXT, paramUpdateManager.contentText);
    paramUpdateManager.notification.defaults = 1;
    paramUpdateManager.notification.flags |= 0x10;
    if (paramUpdateManager.type == 1)
    {
      Context localContext = context;
      paramUpdateManager.registerInstallReceiver();
      localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.velberia"));
      localIntent.addFlags(268435456);
      if (LogUtil.isPackageInstalled(localContext, paramUpdateManager.packageName))
        localIntent.setPackage(paramUpdateManager.packageName);
    }
    else if (paramUpdateManager.type == 2)
    {
      localIntent = buildBrowserIntent(context, paramUpdateManager.jumpUrl);
    }
    if (localIntent != null)
    {
      PendingIntent localPendingIntent = PendingIntent.getActivity(context, 0, localIntent, 268435456);
      paramUpdateManager.notification.contentIntent = localPendingIntent;
      paramUpdateManager.notificationManager.notify(10009, paramUpdateManager.notification);
    }
    LogUtil.reportEvent(context, 0, procId);
  }

  static void installApk(UpdateManager paramUpdateManager)
  {
    paramUpdateManager.registerInstallReceiver();
    File localFile = new File(paramUpdateManager.filePath);
    Intent localIntent = new Intent("android.intent.action.VIEW");
    localIntent.setDataAndType(Uri.fromFile(localFile), "application/vnd.android.package-archive");
    localIntent.setFlags(268435456);
    context.startActivity(localIntent);
  }

  static Intent buildBrowserIntent(Context paramContext, String paramString)
  {
    Intent localIntent = null;
    try
    {
      localIntent = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
      localIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
      if (paramContext.getPackageManager().resolveActivity(localIntent, 0) == null)
      {
        localIntent = new Intent();
        localIntent.setAction("android.intent.action.VIEW");
        localIntent.addFlags(268435456);
        localIntent.setData(Uri.parse(paramString));
      }
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      localActivityNotFoundException.printStackTrace();
      localIntent = new Intent();
      localIntent.setAction("android.intent.action.VIEW");
      localIntent.addFlags(268435456);
      localIntent.setData(Uri.parse(paramString));
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return localIntent;
  }

  final void registerInstallReceiver()
  {
    if (context == null)
      return;
    IntentFilter localIntentFilter = new IntentFilter();
    localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
    localIntentFilter.addDataScheme("package");
    if (this.receiver != null)
    {
      try
      {
        context.unregisterReceiver(this.receiver);
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
    }
    else
    {
      this.receiver = new KBroadcastReceiver();
    }
    this.receiver.configure(this.type, procId, this.filePath);
    try
    {
      context.registerReceiver(this.receiver, localIntentFilter);
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
    }
  }

  public final void start2(long paramLong)
  {
    procId = paramLong;
    this.handler = new Handler();
    new Thread(new CheckUpdateTask(this)).start();
  }
}
