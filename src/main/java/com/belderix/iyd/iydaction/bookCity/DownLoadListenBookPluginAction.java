/*
 * Downloads the listen-book plugin archive in response to a valid request event and reports its
 * status to listeners. It posts a start status, downloads the zip into the plugin download path,
 * and then posts failure, percentage progress or success as PluginDownloadEvent messages tagged
 * "speak_plugin". On success the archive is unpacked into the plugin directory, and a toast is
 * shown only if the expected plugin file then exists and is readable.
 */
package com.belderix.iyd.iydaction.bookCity;

import android.content.Context;

import com.garlanor.reader.mamabidu.R;
import com.belderix.iydcore.event.bookcity.DownloadListenBookPluginEvent;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.PluginDownloadEvent;
import com.belderix.iydtools.net.FileDownloadCallback;
import com.belderix.iydtools.utils.IydLog;
import com.belderix.iydtools.utils.PathUtils;

import java.io.File;

import org.zeroturnaround.zip.ZipUtil;

public class DownLoadListenBookPluginAction extends BaseAction {

    public DownLoadListenBookPluginAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(DownloadListenBookPluginEvent event) {
        // Invalid events are dropped before any status is posted, so listeners never see a start
        // without a later outcome.
        if (!event.isValid()) {
            return;
        }
        final String savePath = PathUtils.getListenBookPluginDownloadPath();
        mEventBus.post(new PluginDownloadEvent("speak_plugin", "start"));
        mIydApp.getHttpClient().download("https://static.reader.example/M02/1C/E4/p4YBAFkK4J2AFd_hAGK3HH294z4591/plugin_tts.zip", DownLoadListenBookPluginAction.class, "DownLoadListenBookPlugin_id", new FileDownloadCallback(savePath, false, "朗读插件") {

            @Override
            public void onFailure(int statusCode, String message, Throwable throwable) {
                IydLog.i("PluginCentric", "听书插件下载失败:" + message);

                // Failure shows a toast to the user before the failure status goes to listeners.
                ToastUtils.show(mIydApp, mIydApp.getString(R.string.str_main_book_download_fail));
                mEventBus.post(new PluginDownloadEvent("speak_plugin", "failure"));
            }

            @Override
            public void onProgress(long progress, long max) {
                super.onProgress(progress, max);
                // Multiplying before dividing keeps the long arithmetic from truncating to zero:
                // 512 of 1024 bytes gives 51200 / 1024 = 50.
                int p = (int) (progress * 100 / max);
                IydLog.i("PluginCentric", "听书插件下载进度：" + p);
                mEventBus.post(new PluginDownloadEvent("speak_plugin", "progress", p));
            }

            @Override
            public void onSuccess(int statusCode, okhttp3.Response okHttpResponse, File response) {

                // Logger setup, unpacking and the file check all run while holding the IydLog
                // class lock, so other code synchronized on that class waits until they finish.
                synchronized (IydLog.class) {
                    IydLog.init();
                    IydLog.i("ListenBook", "听书插件下载成功:" + statusCode);
                    ZipUtil.unpack(response, new File(PathUtils.getListenBookPluginFileDir()));
                    IydLog.i("ListenBook", "getListenBookPluginFileDir:" + PathUtils.getListenBookPluginFileDir());

                    File ListenPlugin = new File(PathUtils.getListenBookPluginPath());
                    IydLog.i("ListenBook", "listenPlugin:" + ListenPlugin);
                    if (ListenPlugin.exists() && ListenPlugin.canRead()) {
                        ToastUtils.show(mIydApp, mIydApp.getString(R.string.listen_book_plugin_success));
                    }
                }

                // The success status is posted even when the plugin file was not found after
                // unpacking.
                mEventBus.post(new PluginDownloadEvent("speak_plugin", "success"));

            }

        });
    }

}
