/*
 * Lists one remote directory through BaiduPCSClient on a background thread and reports to the
 * caller's Handler with Messages. loadBaiduDirectory checks the network and path, sends message
 * 789 at once, and starts a thread that fetches the listing sorted by name ascending. The thread
 * keeps folders and supported files, turns each into an ImportFile, and also records it in
 * clouddatas under its local download path. A failure sends what 0 with arg2 -1. Success sends
 * what 0 with arg2 200 and a Bundle holding the list and the requested path.
 */
package com.belderix.iydnetdisk;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iydnetdisk.util.NetDiskConfig;
import com.belderix.iydnetdisk.util.NetDiskNetwork;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.ToastUtils;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.utils.Md5Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NetDiskLoader {

    private static Handler targetHandler;
    private static String filePath;

    private static Handler relayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            Message targetMsg = new Message();
            switch (msg.arg2) {
                case 200:
                    if (msg.obj != null) {
                        Bundle data = msg.getData();
                    } else {
                        targetMsg.copyFrom(msg);
                        targetHandler.sendMessage(targetMsg);
                    }
                    break;
                default:
                    targetMsg.copyFrom(msg);
                    targetHandler.sendMessage(targetMsg);
                    break;
            }
        }
    };

    /**
     * clouddatas is filled from the worker thread, so the caller should read it only after the
     * arg2 200 message arrives.
     */
    public static void loadBaiduDirectory(final Application application, final String path, final Handler handler, final Map<String, ImportFile> clouddatas) {
        // With no network only a toast is shown; nothing is sent to handler, not even 789.
        if (!NetDiskNetwork.isNetworkAvailable(application)) {
            ToastUtils.show(application, application.getResources().getString(R.string.str_neterror_nonet));
            return;
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Sent before the thread starts, so the caller hears of the request before any result.
        handler.sendEmptyMessage(789);

        final BaiduPCSClient client = new BaiduPCSClient();
        // The token is read from preferences; a missing one passes null to the client.
        client.setAccessToken(PrefUtils.getString(SPKey.NETDISK_BAIDU_TOKEN, null));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message m = new Message();
                Bundle bd = new Bundle();
                BaiduPCSActionInfo.PCSListInfoResponse response_file = client.list(path, "name", "asc");
                // A null response, a null list and a non-zero errorCode all send the same message,
                // so the caller cannot tell them apart.
                if (response_file == null || response_file.list == null) {
                    m.what = 0;
                    m.arg2 = -1;
                    handler.sendMessage(m);
                    return;
                }

                if (response_file.status != null && response_file.status.errorCode != 0) {
                    m.what = 0;
                    m.arg2 = -1;
                    handler.sendMessage(m);
                    return;
                }

                List<ImportFile> fileInfos = new ArrayList<ImportFile>();
                for (int i = 0; i < response_file.list.size(); i++) {
                    BaiduPCSActionInfo.PCSCommonFileInfo commninfo = response_file.list.get(i);
                    // Folders are always kept; files only when NetDiskNetwork.isSupportedFile
                    // accepts the path.
                    if (commninfo.isDir || NetDiskNetwork.isSupportedFile(commninfo.path)) {
                        ImportFile info = new ImportFile();
                        // The id is the MD5 of the full remote path, so the same file gets the
                        // same id on every load.
                        info.id = Md5Utils.md5OfString(commninfo.path);
                        info.name = NetDiskNetwork.getFileName(commninfo.path);
                        info.path = commninfo.path;
                        info.lastModifyDate = commninfo.mTime;
                        info.unitSize = NetDiskNetwork.formatSize(commninfo.size);
                        info.isFile = !commninfo.isDir;
                        info.bookTag=3;
                        fileInfos.add(info);
                        // The key uses the file name only, so two remote files with the same name
                        // in different folders share one entry and the later one wins.
                        clouddatas.put(NetDiskConfig.ROOT_PATH+"baidu/"+info.name, info);
                    }
                }

                m.what = 0;
                m.arg2 = 200;
                // The ArrayList is cast to Serializable to fit the Bundle; the caller reads it
                // back under "fileinfoList" along with "filepath".
                bd.putSerializable("fileinfoList", (Serializable) fileInfos);
                bd.putString("filepath", path);
                m.setData(bd);
                handler.sendMessage(m);
            }
        }).start();
    }

    public static void loadJinshanDirectory(final Application application, final String path, final Handler handler, final Map<String, ImportFile> clouddatas) {

    }

}
