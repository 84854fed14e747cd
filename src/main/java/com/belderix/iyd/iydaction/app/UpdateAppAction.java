/*
 * Runs the in-app update cycle on background event threads, keeping its state in PrefUtils keys
 * and in a cached reply file. A ScoreCheckEvent first records or compares the installed build
 * through checkAppVersion. Then, like LoginSyncEvent, it may ask the update URL through
 * checkNetUpdateApp. An offered update becomes an AppUpdateInfo, may start a Wi‑Fi download, and
 * is shown by posting an OpenActivityEvent for UpdateAppActivity. Offline checks fall back to the
 * cached reply plus an MD5-verified local APK. DownloadApkEvent drives downLoadApk, which reports
 * progress back through DownloadApkEvent tags.
 */
package com.belderix.iyd.iydaction.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iyd.ui.activity.UpdateAppActivity;
import com.belderix.iydcore.event.h.DownloadApkEvent;
import com.belderix.iydcore.event.h.ScoreCheckEvent;
import com.belderix.iydcore.event.h.UpdateActivityEvent;
import com.belderix.iydcore.model.AppUpdateInfo;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.c.LoginSyncEvent;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.net.FileDownloadCallback;
import com.belderix.iydtools.net.NetCallback;
import com.belderix.iydtools.net.NetConfig;
import com.belderix.iydtools.net.NetworkUtils;
import com.belderix.iydtools.utils.ApkUtils;
import com.belderix.iydtools.utils.ChannelUtils;
import com.belderix.iydtools.utils.CommonParams;
import com.belderix.iydtools.utils.DateUtils;
import com.belderix.iydtools.utils.PathUtils;
import com.belderix.iydtools.utils.FileUtils;
import com.belderix.iydtools.utils.EventUtils;
import com.belderix.iydtools.utils.Md5Utils;
import com.belderix.xingepush.PushNotificationReceiver;
import com.belderix.xingepush.SecondPageData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppAction extends BaseAction {

    /**
     * These are the three cmd values that needUpdateAppSuccess compares case-insensitively. Only
     * UPDATE_TAG_FORCE makes the update mandatory; the other two, like any unknown value, leave it
     * optional.
     */
    public final String UPDATE_TAG_OPTIONAL = "optional";
    public final String UPDATE_TAG_FORCE = "force";
    public final String UPDATE_TAG_FORCE_SILENCE = "force_silince";
    /**
     * Serves as the task id used to detect, cancel and start the APK download, and through its
     * hashCode as the id of the ready-to-install notification.
     */
    public static final String DWNLoad_APK_ID = "downLoadApk";

    public UpdateAppAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(DownloadApkEvent event) {
        if (!event.isValid()) {
            return;
        }
        // Without a progress view, a download already under way is left running and the user only
        // gets a toast. With a progress view, any running task is cancelled below and restarted,
        // so the progress events follow the new task.
        if (!event.showProgress && mIydApp.getNetManager().isTaskRunning(DWNLoad_APK_ID)) {
            ToastUtils.showToast(mIydApp, "正在下载软件...");
            return;
        }
        mIydApp.getNetManager().cancelTask(DWNLoad_APK_ID);
        // Posts a tag 5 event at 0 percent, so the progress view starts from zero before the first
        // onProgress callback arrives.
        if (event.showProgress) {
            DownloadApkEvent apkEvent = new DownloadApkEvent(event.targetClass, event.updateInfo, event.manual, event.showProgress);
            apkEvent.tag = 5;
            apkEvent.progress = 0;
            mEventBus.post(apkEvent);
        }
        downLoadApk(event.targetClass, event.updateInfo, event.manual, event.showProgress);

    }

    public void onEventBackgroundThread(LoginSyncEvent event) {
        // Unlike the ScoreCheckEvent handler, a login sync skips the installed-build comparison
        // and goes straight to the date-gated network check. The check event it builds is created
        // with manual set to false.
        String checkTime = PrefUtils.getString(SPKey.UPDATE_APP_CHECK_TIME, "");
        final ScoreCheckEvent checkEvent = new ScoreCheckEvent(event.targetClass, false);
        if (checkEvent.manual
                || PrefUtils.getBoolean(SPKey.UPDATE_APP_FORCE, false)
                || !DateUtils.getCurrentDate().equals(checkTime)) {
            checkNetUpdateApp(checkEvent);
        }

    }

    public void onEventBackgroundThread(ScoreCheckEvent event) {
        if (!event.isValid()) {
            return;
        }

        // checkAppVersion returns true only on a first run with no stored build, and in that case
        // the network check is skipped for this event.
        if (checkAppVersion(event.targetClass)) {
            return;
        }

        String checkTime = PrefUtils.getString(SPKey.UPDATE_APP_CHECK_TIME, "");
        // The network check runs when the user asked for it, when a forced update is pending, or
        // when the stored check date differs from today. The date is only written when the server
        // reports no update, so a pending optional update is checked again on each event.
        if (event.manual
                || PrefUtils.getBoolean(SPKey.UPDATE_APP_FORCE, false)
                || !DateUtils.getCurrentDate().equals(checkTime)) {
            checkNetUpdateApp(event);
        }
    }

    private String versionCodeToVersionName(int build, String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            String str = String.valueOf(build);
            if (str.length() == 6) {
                char[] chars = str.toCharArray();
                char first = chars[0];
                char second = chars[1];
                char thirdly = chars[2];
                char fourth = chars[3];
                char fifth = chars[4];
                char sixth = chars[5];
                return first + "." + second + "." + thirdly + fourth + "." + fifth + sixth;
            } else {
                return null;
            }
        } else {
            return versionName;
        }
    }

    /**
     * Compares the installed build with the one saved in preferences. With nothing saved (0), it
     * stores the current build and name and returns true. With a different saved build, it flags
     * the upgrade, tracks it, asks the version-check URL for an activity, saves the new build and
     * returns false. An equal build also returns false.
     */
    private boolean checkAppVersion(Class<? extends Activity> targetClass) {
        boolean upgrade = false;
        int  oldBuild = PrefUtils.getInt(SPKey.UPDATE_APP_VERSION, 0);
        String oldVersionName = PrefUtils.getString(SPKey.UPDATE_APP_VERSION_NAME, "");
        int  build = ChannelUtils.getVersionCode(mIydApp);
        String versionName = ChannelUtils.getVersionName(mIydApp);
        if (oldBuild == 0) {
            PrefUtils.putInt(SPKey.UPDATE_APP_VERSION, build);
            PrefUtils.putString(SPKey.UPDATE_APP_VERSION_NAME, versionName);
            upgrade = true;
        } else if (oldBuild != build) {
            // Set on the application class for this run, whether or not the request below
            // succeeds.
            IydBaseApplication.versionUpgraded = true;
            // The old version name is rebuilt for the tracking event. When neither a stored name
            // nor a six-digit build is available, no event is sent.
            String version = versionCodeToVersionName(oldBuild, oldVersionName);
            if (!TextUtils.isEmpty(version)) {
                EventUtils.trackSystemEvent(targetClass, "upgrade.success", version);
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("oldVersion", oldBuild + "");
            mIydApp.getNetManager().request(NetConfig.APP_VERSION_CHECK_URL, UpdateAppAction.class, "checkAppVersion", map, new NetCallback() {
                @Override
                public void onFailure(int i, String s, Throwable throwable) {

                }

                @Override
                public void onSuccess(int i, Response response, String responMsg) {
                    Log.i("UPDATEAPP", "update date:" + responMsg);
                    try {
                        JSONObject jsonObject = new JSONObject(responMsg);
                        // getString throws when any of the three keys is missing, and the catch
                        // below swallows it. An empty activityUrl also ends here, without an event
                        // or a notification.
                        final String activityUrl = jsonObject.getString("activityUrl");
                        final String activityTitle = jsonObject.getString("activityTitle");
                        String activityButton = jsonObject.getString("activityButton");
                        if (TextUtils.isEmpty(activityUrl)) {
                            return;
                        }
                        mEventBus.post(new UpdateActivityEvent(targetClass, activityUrl, activityTitle, activityButton));
                        // The notification is built on the main handler, and a blank title falls
                        // back to the built-in message.
                        mIydApp.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = activityTitle;
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "恭喜您，被升级礼包砸中，快点领取吧！";
                                }
                                Intent intent = new Intent(mIydApp, PushNotificationReceiver.class);
                                intent.setPackage(mIydApp.getPackageName());
                                intent.putExtra("TAG_SECOND_PAGE", 1);
                                intent.putExtra("DATA_SECOND_PAGE",
                                        new SecondPageData(activityUrl));
                                intent.putExtra("notifyType", "updateApp");
                                intent.putExtra("url", activityUrl);
                                // Dividing the milliseconds by 10000 gives one id per ten-second
                                // window. That id serves as both the notification id and the
                                // PendingIntent request code.
                                int notifyId = (int) (System.currentTimeMillis() / 10000);
                                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the
                                // same request code, so the broadcast carries this notification's
                                // extras.
                                PendingIntent pendingIntent = PendingIntent.getBroadcast(mIydApp, notifyId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(mIydApp)
                                        .setAutoCancel(true)
                                        .setSmallIcon(R.drawable.icon_push)
                                        .setTicker(msg)
                                        .setContentText(msg)
                                        .setContentTitle("提示")
                                        .setContentIntent(pendingIntent);
                                NotificationManager notificationManager = (NotificationManager) mIydApp.getSystemService(Context.NOTIFICATION_SERVICE);
                                notificationManager.notify(notifyId, builder.build());
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The new build is saved right after the request is queued, so this branch runs once
            // per version change even when the request later fails.
            PrefUtils.putInt(SPKey.UPDATE_APP_VERSION, build);
            PrefUtils.putString(SPKey.UPDATE_APP_VERSION_NAME, versionName);
            return false;
        }

        if (oldBuild == 0) {
            upgrade = true;
        }
        return upgrade;
    }

    /**
     * Offline, this falls back to checkLocalAppInfo, and without a stored user id it fails at
     * once. The request carries the last build the server offered (0 before any offer) plus the
     * common query parameters.
     */
    private void checkNetUpdateApp(final ScoreCheckEvent event) {
        EventUtils.trackSystemEvent(event.targetClass, "upgrade.check", event.manual ? "Manually" : "Automatic");
        if (!NetworkUtils.isNetworkConnected(mIydApp)) {
            checkLocalAppInfo(event);
            return;
        }
        String userid = PrefUtils.getString(SPKey.USER_ID, null);
        if (TextUtils.isEmpty(userid)) {
            postUpdateAPPFail(event.manual, mIydApp.getString(R.string.str_main_no_network2));
            return;
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("build", PrefUtils.getInt(SPKey.UPDATE_APP_BUILD, 0) + "");
            mIydApp.getNetManager().request(NetConfig.UPDATE_APP_URL + "?" + CommonParams.getParams(mIydApp, null), event.targetClass, "updateApp", params, new NetCallback() {
                @Override
                public void onFailure(int i, String s, Throwable throwable) {
                    postUpdateAPPFail(event.manual, mIydApp.getString(R.string.str_main_no_network2));
                }

                @Override
                public void onSuccess(int i, Response response, String responMsg) {
                    if (TextUtils.isEmpty(responMsg)) {
                        postUpdateAPPFail(event.manual, mIydApp.getString(R.string.str_main_no_network2));
                    } else {
                        try {
                            JSONObject json = new JSONObject(responMsg);
                            // getInt throws when flag is missing or not a number, and the
                            // JSONException branch then reports failure. Flag 1 means an update is
                            // offered; any other value counts as up to date and records today's
                            // date.
                            int flag = json.getInt("flag");
                            if (flag == 1) {
                                AppUpdateInfo updateApp = getUpdateAppInfo(json);
                                // HD_CHECK marks that the cached reply describes an available
                                // update, and checkLocalAppInfo requires it before reading that
                                // reply offline.
                                PrefUtils.putBoolean(SPKey.HD_CHECK, true);
                                needUpdateAppSuccess(event, updateApp, null);
                            } else {
                                PrefUtils.putString(SPKey.UPDATE_APP_CHECK_TIME, DateUtils.getCurrentDate());
                                postUpdatedSuccess(event.manual);
                            }
                            // The reply is cached in both branches, but only after
                            // needUpdateAppSuccess returns. If getUpdateAppInfo throws, nothing is
                            // written and HD_CHECK keeps its old value.
                            FileUtils.writeString(responMsg, getUpdateInfoPath());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            postUpdateAPPFail(event.manual, mIydApp.getString(R.string.str_main_no_network2));
                        }
                    }
                }
            });

        }
    }

    /**
     * Succeeds only when HD_CHECK is set, the cached reply for the installed version exists and
     * parses, and an APK matching its MD5 and build is on disk. Every other outcome, including
     * read or parse errors, reports the no-network message.
     */
    private void checkLocalAppInfo(final ScoreCheckEvent event) {//检查本地是否有应用升级包
        boolean has = PrefUtils.getBoolean(SPKey.HD_CHECK, false);
        boolean failed = true;
        if (has) {
            File updateInfo = new File(getUpdateInfoPath());
            if (updateInfo.exists()) {
                try {
                    String json = org.apache.commons.io.FileUtils.readFileToString(updateInfo);
                    AppUpdateInfo app = getUpdateAppInfo(new JSONObject(json));
                    if (app != null) {
                        File apk = getLocalApKFile(app.getMd5(), app.getBuild());
                        if (apk != null) {
                            failed = false;
                            needUpdateAppSuccess(event, app, apk);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (failed) {
            postUpdateAPPFail(event.manual, mIydApp.getString(R.string.no_network));
        }
    }

    /**
     * Display fields are read with optString, but the patch object and its md5, url, cmd, desc,
     * size and build are read with getString or getInt, so a reply missing any of those throws. As
     * a side effect it saves the offered build, which checkNetUpdateApp sends back as "build".
     */
    private AppUpdateInfo getUpdateAppInfo(JSONObject jsonObject) throws JSONException {
        String title = jsonObject.optString("title");
        String updateButton = jsonObject.optString("updateButton");
        String exitButton = jsonObject.optString("exitButton");
        String style = jsonObject.optString("patchStyle");
        JSONObject updateInfo = jsonObject.getJSONObject("patch");
        String md5 = updateInfo.getString("md5");
        String url = updateInfo.getString("url");
        String cmd = updateInfo.getString("cmd");
        String desc = updateInfo.getString("desc");
        String size = updateInfo.getString("size");
        int build = updateInfo.getInt("build");
        String patchVersion = updateInfo.optString("patchVersion");
        PrefUtils.putInt(SPKey.UPDATE_APP_BUILD, build);
        AppUpdateInfo updateInfoApp = new AppUpdateInfo(md5, url, cmd, size, desc, build, patchVersion);
        updateInfoApp.setTitle(title);
        updateInfoApp.setUpdateButton(updateButton);
        updateInfoApp.setExitButton(exitButton);
        updateInfoApp.setStyle(style);
        return updateInfoApp;
    }

    /**
     * The cache name includes the installed version code, so after an upgrade the old cached reply
     * is no longer found.
     */
    private String getUpdateInfoPath() {
        int versionCode = ChannelUtils.getVersionCode(mIydApp);
        return PathUtils.getAppDirectory() + versionCode + "updateAppInfo";
    }

    /**
     * For example, build 123 maps to the app directory plus "BeldeRix_123.apk". Downloads and
     * local checks share this path.
     */
    private String getApkPath(int build) {
        return PathUtils.getAppDirectory() + "BeldeRix_" + build + ".apk";
    }

    /**
     * Returns the file only when it exists as a regular file and its MD5 equals the expected one,
     * ignoring case. A null md5 always yields null.
     */
    private File getLocalApKFile(String md5, int build) {
        File apk = new File(getApkPath(build));
        if (apk.isFile()) {
            String op_apk = Md5Utils.md5OfFile(apk);
            if (md5 != null && md5.equalsIgnoreCase(op_apk)) {
                return apk;
            }
        }
        return null;
    }

    private void needUpdateAppSuccess(ScoreCheckEvent event, AppUpdateInfo updateInfo, File installFile) {
        String cmd = updateInfo.getCmd();
        boolean isMandatoryUpdate = false;
        // An unrecognised cmd keeps the default false.
        if (UPDATE_TAG_OPTIONAL.equalsIgnoreCase(cmd)) {
            isMandatoryUpdate = false;
        } else if (UPDATE_TAG_FORCE.equalsIgnoreCase(cmd)) {
            isMandatoryUpdate = true;
        } else if (UPDATE_TAG_FORCE_SILENCE.equalsIgnoreCase(cmd)) {
            isMandatoryUpdate = false;
        }

        // Storing the flag makes later checks bypass the date gate while a forced update is
        // outstanding.
        PrefUtils.putBoolean(SPKey.UPDATE_APP_FORCE, isMandatoryUpdate);
        if (event.manual) {
            postShowUpdateActivity(event.targetClass, updateInfo, installFile, isMandatoryUpdate);
        } else {
            // Automatic checks download in the background only on Wi‑Fi and when the auto-download
            // preference is on (true when unset). The mandatory flag is passed as showProgress, so
            // progress events are posted only for forced updates.
            if (PrefUtils.getBoolean(SPKey.WIFI_AUTO_DOWNLOAD_SOFTWARE, true)
                    && NetworkUtils.isWifi(mIydApp)) {
                startDownLoadApk(event.targetClass, updateInfo, event.manual, isMandatoryUpdate);
            }

            // The update screen is shown in both branches. postShowUpdateActivity looks up the
            // verified local APK itself, so a file already on disk is passed on as apkFile.
            postShowUpdateActivity(event.targetClass, updateInfo, installFile, isMandatoryUpdate);
        }
    }

    private void startDownLoadApk(Class<? extends Activity> targetClass, AppUpdateInfo updateInfo, boolean manual, boolean showProgress) {

        // An APK already on disk with the right MD5 is reused instead of being downloaded again.
        final File apk = getLocalApKFile(updateInfo.getMd5(), updateInfo.getBuild());
        if (apk == null) {
            downLoadApk(targetClass, updateInfo, manual, showProgress);
        }
    }

    private void postShowUpdateActivity(Class<? extends Activity> targetClass, AppUpdateInfo updateInfo, File mInstallFile, boolean isMandatoryUpdate) {
        // A null file means the caller did not supply one, so the local APK is looked up again by
        // MD5 and build.
        if (mInstallFile == null) {
            mInstallFile = getLocalApKFile(updateInfo.getMd5(), updateInfo.getBuild());
        }
        Bundle bundle = new Bundle();
        bundle.putString("md5", updateInfo.getMd5());
        bundle.putString("url", updateInfo.getUrl());
        bundle.putString("cmd", updateInfo.getCmd());
        bundle.putString("size", updateInfo.getSize());
        bundle.putString("desc", updateInfo.getDesc());
        bundle.putInt("build", updateInfo.getBuild());
        bundle.putBoolean("isMandatoryUpdate", isMandatoryUpdate);
        bundle.putString("patchVersion", updateInfo.getPatchVersion());
        bundle.putString("title", updateInfo.getTitle());
        bundle.putString("updateButton", updateInfo.getUpdateButton());
        bundle.putString("exitButton", updateInfo.getExitButton());
        bundle.putString("style", updateInfo.getStyle());
        // isInstallApk and apkFile are only added when a verified APK exists.
        if (mInstallFile != null) {
            bundle.putBoolean("isInstallApk", true);
            bundle.putString("apkFile", mInstallFile.getAbsolutePath());
        }
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mIydApp, UpdateAppActivity.class);
        // The intent is posted in an OpenActivityEvent with the caller's targetClass instead of
        // being started from here.
        mEventBus.post(new OpenActivityEvent(targetClass, intent));
    }

    private void downLoadApk(final Class<? extends Activity> targetClass, final AppUpdateInfo updateInfo, final boolean manual, final boolean showProgress) {
        // The app name is handed to FileDownloadCallback together with the target path from
        // getApkPath and the manual flag.
        String title = mIydApp.getResources().getString(com.qq.mid.R.string.app_name);
        mIydApp.getNetManager().download(updateInfo.getUrl(), targetClass,
                DWNLoad_APK_ID, new FileDownloadCallback(getApkPath(updateInfo.getBuild()), manual, title) {

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {
                        // After the manual-only toast, a tag 2 event is posted when a progress
                        // view is attached.
                        postUpdateAPPFail(manual, mIydApp.getString(R.string.str_main_no_network2));

                        if (showProgress) {
                            DownloadApkEvent apkEvent = new DownloadApkEvent(targetClass, updateInfo, manual, showProgress);
                            apkEvent.tag = 2;
                            mEventBus.post(apkEvent);
                        }

                    }

                    @Override
                    public void onSuccess(int i, final Response response, final File apkFile) {
                        String expectedMd5 = updateInfo.getMd5();
                        // A missing file, a missing expected MD5 or a mismatch counts as a failed
                        // download. The file is deleted, and tag 2 is posted just as on a network
                        // failure.
                        if (apkFile == null || expectedMd5 == null
                                || !expectedMd5.equalsIgnoreCase(Md5Utils.md5OfFile(apkFile))) {
                            if (apkFile != null && apkFile.exists()) {
                                apkFile.delete();
                            }
                            postUpdateAPPFail(manual, mIydApp.getString(R.string.str_main_no_network2));
                            if (showProgress) {
                                DownloadApkEvent apkEvent = new DownloadApkEvent(targetClass, updateInfo, manual, showProgress);
                                apkEvent.tag = 2;
                                mEventBus.post(apkEvent);
                            }
                            return;
                        }

                        // Tag 1 with 100 percent signals completion to the progress view.
                        if (showProgress) {
                            DownloadApkEvent apkEvent = new DownloadApkEvent(targetClass, updateInfo, manual, showProgress);
                            apkEvent.tag = 1;
                            apkEvent.progress = 100;
                            mEventBus.post(apkEvent);
                        }

                        // The install notification is shown from the main thread, and a manual
                        // download also launches the installer at once.
                        mIydApp.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = getApkIntent(apkFile);
                                mIydApp.getNetManager().showNotification(DWNLoad_APK_ID.hashCode(),
                                        "新版已经准备好，马上安装有惊喜！", 100, intent);
                                if (manual) {
                                    mIydApp.startActivity(intent);
                                }
                            }
                        });

                    }

                    @Override
                    public void onProgress(long transmittedBytes, long totalSize) {
                        if (showProgress) {
                            DownloadApkEvent apkEvent = new DownloadApkEvent(targetClass, updateInfo, manual, showProgress);
                            apkEvent.tag = 5;
                            // This is the percentage of the expected size; for example, 512 of
                            // 2048 bytes gives 25.
                            apkEvent.progress = (int) (transmittedBytes * 100.0 / totalSize);
                            mEventBus.post(apkEvent);
                        }
                    }
                });
    }

    private Intent getApkIntent(File file) {
        return ApkUtils.getInstallIntent(file, mIydApp);
    }

    /**
     * Clearing HD_CHECK stops the offline path from offering an update that the server no longer
     * reports.
     */
    private void postUpdatedSuccess(boolean manual) {
        if (manual) {
            ToastUtils.showToast(mIydApp, mIydApp.getString(R.string.str_main_update_latest_version));
        }
        PrefUtils.putBoolean(SPKey.HD_CHECK, false);
    }

    /**
     * Failures are only shown for manual checks; automatic ones stay silent.
     */
    private void postUpdateAPPFail(boolean manual, String msg) {
        if (manual) {
            ToastUtils.showToast(mIydApp, msg);
        }
    }
}
