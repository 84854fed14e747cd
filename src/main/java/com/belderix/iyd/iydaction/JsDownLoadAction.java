/*
 * Downloads a package file when a DownloadFileEvent arrives, then offers to open it. The event is
 * checked on a background thread and the download starts from the main thread, which shows toasts
 * and hands a callback to the app's network manager. The callback reports progress in a
 * notification, opens the finished file, or cancels the notification and shows an error toast. The
 * notification id is the URL's hash code, so all updates for one download share one notification.
 */
package com.belderix.iyd.iydaction;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.DownloadFileEvent;
import com.belderix.iydtools.net.FileDownloadCallback;
import com.belderix.iydtools.utils.IntentUtils;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;

public class JsDownLoadAction extends BaseAction {

    public JsDownLoadAction(Context context) {
        super(context);
    }


    /**
     * Events that are invalid, or that arrive while no user id is stored, are dropped without any
     * message.
     */
    public void onEventBackgroundThread(final DownloadFileEvent event) {
        if (!event.isValid())
            return;
        if (TextUtils.isEmpty(PrefUtils.get(SPKey.USER_ID, null))) {
            return;
        }
        IydLog.i("JsDownLoad", "event:" + event.toString());
        // Work moves to the main handler because toasts need a thread with a Looper.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                downFile(event.getUrl(), event.getPackageName());
            }
        });
    }


    private void downFile(String url, final String packageName) {
        String tempfileName = packageName;
        final String fileName;
        // With an empty package name, the file name is taken from the URL: after the last slash
        // and before the last dot.
        if (tempfileName.equals("") && tempfileName.length() <= 0) {
            int start = url.lastIndexOf("/") + 1;
            int end = url.lastIndexOf(".");
            fileName = url.substring(start, end >= start ? end : url.length());
        } else {
            fileName = tempfileName;
        }
        IydLog.i("JsDownLoad", "fileName:" + fileName);
        // Every download is saved with an ".apk" suffix under the download directory.
        final String targetPath = PathUtils.getDownloadPath() + fileName + ".apk";
        // Names such as "../x" that resolve outside the download directory get the failure toast
        // and no download.
        if (!isInDownloadDir(targetPath)) {
            ToastUtils.show(mIydApp, mIydApp.getResources().getString(R.string.down4));
            return;
        }

        ToastUtils.show(mIydApp, mIydApp.getResources().getString(R.string.down1));


        final String downloadUrl = url;
        final String displayName = fileName;
        //开始下载文件
        mIydApp.getNetManager().download(downloadUrl, JsDownLoadAction.class, "DownLoadFile", null, new FileDownloadCallback(targetPath) {
            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                // Percent complete, e.g. 512 of 2048 bytes gives 25.
                mIydApp.getNetManager().notifyProgress(downloadUrl.hashCode(), displayName+ " 下载中 ", (int) ((currentBytes * 100d) / totalBytes));
            }

            @Override
            public void onSuccess(int statusCode, Response headers, File rawData) {

                IydLog.i("jsDownLoad:" + "onSuccess:" + statusCode);
                // The open intent is built from the saved file, then the notification is set to
                // 100 and the activity started.
                Intent in = IntentUtils.getOpenFileIntent(rawData, mIydApp);
                //下载结束
                mIydApp.getNetManager().showDownloadNotification(downloadUrl.hashCode(), displayName  + mIydApp.getResources().getString(R.string.down3), 100, null);
                mIydApp.startActivity(in);
            }

            // Removes the progress notification through the shared hash-code id, then reports the
            // failure to the user.
            @Override
            public void onFailure(int statusCode, String errString, Throwable e) {
                ((NotificationManager) mIydApp.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(downloadUrl.hashCode());
                ToastUtils.show(mIydApp, mIydApp.getResources().getString(R.string.down4));
                IydLog.i("jsDownLoad:" + "onFailure:" + errString);
            }
        });
    }

    /**
     * Canonical paths resolve "..", so a target that escapes the directory no longer starts with
     * its prefix.
     */
    private static boolean isInDownloadDir(String targetPath) {
        try {
            String base = new File(PathUtils.getDownloadPath()).getCanonicalPath();
            String target = new File(targetPath).getCanonicalPath();
            // The trailing separator stops a sibling such as "/dl/apps2" from matching a base of
            // "/dl/apps"; a resolution failure returns false.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
