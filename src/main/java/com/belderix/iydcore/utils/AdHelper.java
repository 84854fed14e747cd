/*
 * Shows promotional ads as an image or as text, records show and click statistics, and sends each
 * click to a browser, an in-app page or an APK download. The three display entry points bind the
 * content and a click listener, and that listener ends in handleAdAction, which switches on the
 * action string. Downloaded APKs are stored under the download directory with a name taken from
 * the MD5 of their URL, so a file that already exists is installed instead of fetched again. On a
 * mobile network the user must confirm before a download starts. installOrDownloadApp follows the
 * same path but also calls a tracking URL and stores the referrer for each package before
 * installing.
 */
package com.belderix.iydcore.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belderix.iydcore.R;
import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.ad.AdStatisticsEvent;
import com.belderix.iydcore.event.web.OpenUrlEvent;
import com.belderix.iydcore.webview.HanlerSpecialUrlActivity;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.adutils.AdInfo;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.belderix.iydtools.net.FileDownloadCallback;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.ApkUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.Md5Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class AdHelper {
    /**
     * Shared by every image ad: images are cached on disk but not in memory, and IN_SAMPLE_INT
     * downsamples by an integer factor to limit bitmap size. It is a public mutable static, so
     * reassigning it changes every later load.
     */
    public static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    /**
     * Same as the full overload with statistics turned on.
     */
    public static void showAd(final ImageView iv, final IydBaseApplication app, final Activity act, final FrameLayout layoutAd, final AdModel adModel, final String event, final String ref) {
        showAd(iv, app, act, layoutAd, adModel, event, ref, true);
    }


    /**
     * Loads adModel's image into iv asynchronously, optionally adds iv to layoutAd, and wires a
     * click that logs and dispatches the ad action. A null adModel hides layoutAd, or iv when
     * there is no container.
     */
    public static void showAd(final ImageView iv, final IydBaseApplication app, final Activity act, final FrameLayout layoutAd, final AdModel adModel, final String event, final String ref, final boolean needSta) {
        if (adModel != null) {

            String adUrl = adModel.getAdUrl();
            app.imageLoader.displayImage(adUrl, iv, displayOptions,
                    new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // The show event fires only after the image has actually loaded, so a
                            // failed or cancelled load is never counted as shown.
                            if (needSta) {
                                EventUtils.postActivityEvent(act, "ad", "show", event, "1");
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
            // iv must not already have a parent here, because Android's addView throws
            // IllegalStateException for a view that is already attached.
            if (layoutAd != null) {
                layoutAd.addView(iv);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click label is event plus the ad id, while the show label above is event
                    // alone, so the two counters use different keys.
                    EventUtils.postActivityEvent(act, "ad", "click", event + adModel.getAdId(), "1");

                    // act must be an IydBaseActivity, or this cast throws ClassCastException at
                    // click time rather than when the ad is bound.
                    handleAdAction((IydBaseActivity) act, act.getClass(), adModel.getAction(),
                            adModel.getDownload_url(), adModel.getTarget_url(), ref);
                }
            });
        } else {
            if (layoutAd != null) {
                layoutAd.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same flow as showAd for an AdInfo, but each show and click also posts an AdStatisticsEvent
     * with the ad's show or click URL list on the application event bus.
     */
    public static void showAdInfo(final ImageView iv, final IydBaseApplication app, final Activity act, final FrameLayout layoutAd, final AdInfo adInfo, final String event, final String ref, final boolean needSta) {
        if (adInfo != null) {

            // Only the first image is used, so adInfo.imageUrls must contain at least one entry or
            // get(0) throws.
            String imageUrl = adInfo.imageUrls.get(0);
            app.imageLoader.displayImage(imageUrl, iv, displayOptions,
                    new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            if (needSta) {
                                EventUtils.postActivityEvent(act, "ad", "show", event, "1");
                                // Posted from the image loader's completion callback, so the show
                                // URLs are reported only after a successful load and only when
                                // needSta is true.
                                AdStatisticsEvent adStatisticsEvent = new AdStatisticsEvent(act.getClass(), adInfo.showUrls, "show", event, "1");
                                app.getEventBus().post(adStatisticsEvent);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
            if (layoutAd != null) {
                layoutAd.addView(iv);
            }
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike showAd, the click label here is ref rather than event plus an id.
                    EventUtils.postActivityEvent(act, "ad", "click", ref, "1");
                    AdStatisticsEvent adStatisticsEvent = new AdStatisticsEvent(act.getClass(), adInfo.clickUrls, "click", ref, "1");
                    app.getEventBus().post(adStatisticsEvent);

                    handleAdAction((IydBaseActivity) act, act.getClass(), adInfo.action,
                            adInfo.downloadUrl, adInfo.url, ref);
                }
            });
        } else {
            if (layoutAd != null) {
                layoutAd.setVisibility(View.GONE);
            } else {
                iv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text variant: shows adModel's description in textView and makes it clickable. Statistics are
     * always posted, and the show event is sent as soon as the text is bound because there is no
     * image load to wait for.
     */
    public static void showAdText(final TextView textView, final IydBaseApplication app, final Activity act, final View layoutAd, final AdModel adModel, final String event, final String ref)
    {
        if (adModel != null) {


            String desc = adModel.getDescription();
            // An ad with an empty or null description is hidden completely.
            if (TextUtils.isEmpty(desc))
            {
                // When adModel is non-null, layoutAd is used with no null check, so callers
                // passing an ad must pass a container.
                layoutAd.setVisibility(View.GONE);
            }
            else
            {
                layoutAd.setVisibility(View.VISIBLE);
                Log.e("RechargeNewActivity", "displayText description = " + desc);
                textView.setText(desc);

                textView.setVisibility(View.VISIBLE);
                EventUtils.postActivityEvent(act, "ad", "show", event + adModel.getAdId(), "1");


                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventUtils.postActivityEvent(act, "ad", "click", event + adModel.getAdId(), "1");

                        handleAdAction((IydBaseActivity) act, act.getClass(), adModel.getAction(),
                                adModel.getDownload_url(), adModel.getTarget_url(), ref);
                    }
                });
            }
        }
        else
        {
            if (layoutAd != null) {
                layoutAd.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Performs an ad's click action. "surfing" opens a URL in an external viewer, "download"
     * installs a cached APK or downloads one, "in_app" routes a URL inside the app, and
     * "no_interaction" does nothing.
     */
    public static void handleAdAction(final IydBaseActivity act, final Class activity, String action, final String downUrl,
                                      final String uri, final String ref) {
        IydLog.e("YuanXZhAdClick", "adPost action=" + action);
        // action must be non-null, because a Java switch on a null String throws
        // NullPointerException. An unrecognised value matches no case and does nothing.
        switch (action) {
            case "surfing": // 浏览器打开地址
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri content_url = "".equals(uri) ? Uri.parse(downUrl) : Uri.parse(uri);
                    intent.setData(content_url);
                    act.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "download":
                IydLog.e("YuanXZhAdClick", "adPost 1111111111111111");
                // The file name depends only on downUrl, so every click on the same URL checks and
                // writes the same file.
                final String filePath = PathUtils.getDownloadPath() + Md5Utils.md5OfString(downUrl) + ".apk";
                // A file already present is treated as a finished download, and the install screen
                // opens right away.
                if (new File(filePath).exists()) {
                    IydLog.e("YuanXZhAdClick", "adPost 22222222222222222");
                    ToastUtils.show(act.getApp(), act.getString(R.string.software1));
                    act.startActivity(ApkUtils.getInstallIntent(new File(filePath), act));
                } else {
                    // On a mobile network the download waits for confirmation. The positive button
                    // is labelled cancel and only closes the dialog.
                    if (NetworkUtils.isMobileNetwork(act)) {
                        IydLog.e("YuanXZhAdClick", "adPost 333333333333333");
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setMessage(act
                                .getString(R.string.str_core_mobile_network));
                        builder.setTitle(act.getString(R.string.tip1));
                        builder.setPositiveButton(
                                act.getString(R.string.str_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // The negative button carries the OK label and is the one that starts the
                        // download.
                        builder.setNegativeButton(
                                act.getString(R.string.str_common_btn_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        startDownload(downUrl, act.getApp());
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        IydLog.e("YuanXZhAdClick", "adPost 444444444444444");
                        // On any connection other than a mobile network the download starts
                        // immediately with no prompt.
                        startDownload(downUrl, act.getApp());
                    }

                }
                break;
            case "in_app":
                // An empty or null uri makes the in_app action do nothing.
                if (TextUtils.isEmpty(uri))
                    break;

                // URIs with the iyd: scheme go to HanlerSpecialUrlActivity, with url and ref as
                // extras, through an OpenActivityEvent on the activity's event bus.
                if (uri.startsWith("iyd:")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("ref", ref);
                    bundle.putString("url", uri);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(act, HanlerSpecialUrlActivity.class);
                    act.getEventBus().post(new OpenActivityEvent(activity, intent));
                } else if (!BookInfoUrlHandler.handleBookInfoUrl(uri, act.getApp(), activity)) {
                    OpenUrlEvent event = new OpenUrlEvent(activity, uri, ref);
                    event.setFromAd(true);
                    // URLs that NetConfig does not recognise as internal are flagged external on
                    // the event.
                    if (!NetConfig.isInternalUrl(uri)) {
                        event.setExternal(true);
                    }
                    act.getEventBus().post(event);
                }
                break;
            case "no_interaction":
                //no operation
                break;
        }
    }

    /**
     * Downloads downloadUrl into its MD5-named APK path and starts the installer directly on
     * success. It does no tracking and stores no referrer, unlike downloadApp.
     */
    private static void startDownload(final String downloadUrl, final IydBaseApplication app) {
        final String filePath = PathUtils.getDownloadPath() + Md5Utils.md5OfString(downloadUrl) + ".apk";
        ToastUtils.show(app, "开始下载");
        Map<String, String> headMap = new HashMap<>();
        // Asks the server for any content encoding on the APK download.
        headMap.put("Accept-Encoding", "*");
        FileDownloadCallback callback = new FileDownloadCallback(filePath, true) {
            @Override
            public void onFailure(int statusCode, String errorString,
                          Throwable throwable) {
                // 下载失败
                ToastUtils.show(app, "下载失败");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                Log.i("GKF", "bytesWritten : " + bytesWritten);
                Log.i("GKF", "totalSize : " + totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Response headersArray,
                          File file) {
                // Launching the installer can fail, for example if no activity resolves the
                // intent. The exception is only printed, and the file stays cached for the next
                // click.
                ToastUtils.showSuccess(app, "下载成功");
                try {
                    Intent i = ApkUtils.getInstallIntent(file, app);
                    app.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Intent getFileIntent(File file) {
                return ApkUtils.getInstallIntent(file, app);
            }
        };
        // The request is tagged with AdHelper.class and the type string "TYPE_DOWNLOAD_APP".
        // Progress and completion arrive through the callback above.
        app.getHttpClient().downloadFile(downloadUrl, AdHelper.class, "TYPE_DOWNLOAD_APP", null, false, headMap, callback);
    }

    /**
     * Install-or-download entry point for ads that carry a download tracking URL. It follows the
     * same cache check and mobile-network confirmation as handleAdAction's download case, but
     * installs through installDownloadedApk so tracking and referrer storage happen as well.
     */
    public static void installOrDownloadApp(IydBaseActivity act, String downloadUrl, final String appDownloadTracking, final String ref) {
        final String filePath = PathUtils.getDownloadPath() + Md5Utils.md5OfString(downloadUrl) + ".apk";
        if (new File(filePath).exists()) {
            IydLog.e("YuanXZhAdClick", "adPost 22222222222222222");
            ToastUtils.show(act.getApp(), act.getString(R.string.software1));
            installDownloadedApk(new File(filePath), act.getClass(), act.getApp(), appDownloadTracking, ref);
        } else {
            if (NetworkUtils.isMobileNetwork(act)) {
                IydLog.e("YuanXZhAdClick", "adPost 333333333333333");
                AlertDialog.Builder builder = new AlertDialog.Builder(act);
                builder.setMessage(act
                        .getString(R.string.str_core_mobile_network));
                builder.setTitle(act.getString(R.string.tip1));
                builder.setPositiveButton(
                        act.getString(R.string.str_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(
                        act.getString(R.string.str_common_btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The negative, OK-labelled button starts the download, and the
                                // positive button only dismisses the dialog.
                                downloadApp(downloadUrl, act.getClass(), act.getApp(), appDownloadTracking, ref);
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                IydLog.e("YuanXZhAdClick", "adPost 444444444444444");
                downloadApp(downloadUrl, act.getClass(), act.getApp(), appDownloadTracking, ref);
            }

        }
    }

    /**
     * Same download as startDownload, except that success goes through installDownloadedApk, which
     * reports tracking and stores the referrer for the package.
     */
    private static void downloadApp(final String downloadUrl, final Class activityClass, final IydBaseApplication app, final String appDownloadTracking,
                                    final String ref) {
        final String filePath = PathUtils.getDownloadPath() + Md5Utils.md5OfString(downloadUrl) + ".apk";
        ToastUtils.show(app, "开始下载");
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Accept-Encoding", "*");
        FileDownloadCallback callback = new FileDownloadCallback(filePath, true) {
            @Override
            public void onFailure(int statusCode, String errorString,
                          Throwable throwable) {
                // 下载失败
                ToastUtils.show(app, "下载失败");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                Log.i("GKF", "bytesWritten : " + bytesWritten);
                Log.i("GKF", "totalSize : " + totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Response headersArray,
                          File file) {
                ToastUtils.showSuccess(app, "下载成功");
                // Runs on download success, so the tracking URL is hit once for each completed
                // download as well as for each cached install.
                installDownloadedApk(file, activityClass, app, appDownloadTracking, ref);
            }

            @Override
            public Intent getFileIntent(File file) {
                return ApkUtils.getInstallIntent(file, app);
            }
        };
        app.getHttpClient().downloadFile(downloadUrl, AdHelper.class, "TYPE_DOWNLOAD_APP", null, false, headMap, callback);
    }

    /**
     * Reports an install through the tracking URL, maps the APK's package name to ref in the
     * default shared preferences, logs a market event, and then launches the installer.
     * appDownloadTracking must be non-null.
     */
    private static void installDownloadedApk(File file, Class activityClass, IydBaseApplication app, String appDownloadTracking, String ref) {
        String dev_time = "" + System.currentTimeMillis();
        // Dropping the last three digits turns milliseconds into whole seconds before they replace
        // the {dev_time} placeholder. For example, "98765432100" becomes "98765432".
        String adDownloadTrackingUrl = appDownloadTracking.replace("{dev_time}", dev_time.substring(0, dev_time.length() - 3));
        // The tracking request is sent without waiting, and both results are ignored, so a
        // tracking failure never blocks the install. The request tag is AdVideo followed by the
        // MD5 of the tracking URL.
        app.getHttpClient().get(adDownloadTrackingUrl, activityClass, "AdVideo" + Md5Utils.md5OfString(adDownloadTrackingUrl), new NetCallback() {
            @Override
            public void onFailure(int statusCode, String errorString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Response headersArray, String url) {
            }
        });
        String packageName = ApkUtils.getApkPackageName(file, app);
        // An APK whose package name cannot be read is installed without a stored referrer.
        if (!TextUtils.isEmpty(packageName)) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
            // commit() writes synchronously, so the package-to-ref entry is on disk before the
            // installer opens.
            settings.edit().putString(packageName, ref).commit();
        }
        EventUtils.logAppMarketEventByName("VideoActivity", "app_download", "luomi_video");
        // If the installer cannot be launched, the exception is printed, and the tracking request
        // and stored referrer are not undone.
        try {
            Intent i = ApkUtils.getInstallIntent(file, app);
            app.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
