package com.belderix.iydnetdisk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.pcs.BaiduPCSActionInfo;
import com.baidu.pcs.BaiduPCSClient;
import com.baidu.pcs.BaiduPCSStatusListener;
import com.belderix.iydcore.event.imports.NetDiskDownloadEvent;
import com.belderix.iydcore.model.ImportFile;
import com.belderix.iydnetdisk.util.NetDiskConfig;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.IydBaseApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the net-disk files it is started with (extras "downloadListData", a map of drive path
 * to file, and "netDiskIndex"), one at a time, into NetDiskConfig.ROOT_PATH plus the disk's name.
 * Each step is told on the app's bus as a NetDiskDownloadEvent: 1003 waiting/downloading, 1001
 * progress (100 when done), 1002 failed.
 */
public class NetDiskDownloaderService extends Service {

    /**
     * Indexed by "netDiskIndex", so that index must be 0, 1 or 2; it picks the folder the files go
     * into.
     */
    private static final String[] DISK_NAMES = {"baidu", "sina", "jinshan"};

    private final IBinder binder = new NetDiskBinder();
    /** Per disk, the files waiting or downloading, by drive path. */
    private final Map<Integer, Map<String, ImportFile>> downloads = new HashMap<Integer, Map<String, ImportFile>>();
    /**
     * One thread, so files download one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public class NetDiskBinder extends Binder {
        public NetDiskDownloaderService getService() {
            return NetDiskDownloaderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null; then nothing is queued.
        Map<String, ImportFile> list = intent == null ? null : (Map<String, ImportFile>) intent.getSerializableExtra("downloadListData");
        if (list != null) {
            int diskIndex = intent.getIntExtra("netDiskIndex", 0);
            for (ImportFile file : list.values()) {
                enqueue(diskIndex, file);
            }
        }
        // If the process is killed, the system does not restart the service, and the queued files
        // are not resumed.
        return START_NOT_STICKY;
    }

    /**
     * Synchronized so that two threads asking for a new disk get the same map. The inner map is
     * concurrent because the caller's thread and the download thread both change it.
     */
    public synchronized Map<String, ImportFile> getDownloadMap(int diskIndex) {
        Map<String, ImportFile> map = downloads.get(diskIndex);
        if (map == null) {
            map = new ConcurrentHashMap<String, ImportFile>();
            downloads.put(diskIndex, map);
        }
        return map;
    }

    /** Drops the disk's waiting downloads; the running one is deleted when its transfer ends. */
    public void stopDownloads(int diskIndex) {
        Map<String, ImportFile> map = getDownloadMap(diskIndex);
        for (ImportFile file : map.values()) {
            // Status -1 and progress 0 show the files as not downloading.
            file.downloadStatus = -1;
            file.progress = 0;
        }
        // Once cleared, download() skips the queued tasks and deletes the running one's file,
        // through its identity checks.
        map.clear();
    }

    private void enqueue(final int diskIndex, final ImportFile file) {
        Map<String, ImportFile> map = getDownloadMap(diskIndex);
        // A path already waiting or downloading is not queued twice.
        if (map.containsKey(file.path)) {
            return;
        }
        file.downloadStatus = 0;
        file.progress = 0;
        map.put(file.path, file);
        // With status 0 this tells the screen the file is waiting.
        post(diskIndex, 1003, file);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(diskIndex, file);
            }
        });
    }

    private void download(final int diskIndex, final ImportFile file) {
        Map<String, ImportFile> map = getDownloadMap(diskIndex);
        // Identity, not equality: a stopped file, or one replaced by a new object for the same
        // path, makes its task do nothing.
        if (map.get(file.path) != file) {
            return;
        }
        // Status 1 is downloading.
        file.downloadStatus = 1;
        post(diskIndex, 1003, file);
        File dir = new File(NetDiskConfig.ROOT_PATH + DISK_NAMES[diskIndex] + "/");
        dir.mkdirs();
        File target = new File(dir, file.name);
        BaiduPCSClient client = new BaiduPCSClient();
        client.setAccessToken(PrefUtils.getString(SPKey.NETDISK_BAIDU_TOKEN, null));
        BaiduPCSActionInfo.PCSSimplefiedResponse response = client.downloadFileFromStream(file.path, target.getPath(), new BaiduPCSStatusListener() {
            @Override
            public void onProgress(long bytes, long total) {
                // Example: 512 of 2048 bytes gives 25. Only rising values below 100 are posted, so
                // 100 is posted once, after the transfer succeeds.
                int progress = (int) (bytes * 100 / total);
                if (progress > file.progress && progress < 100) {
                    file.progress = progress;
                    post(diskIndex, 1001, file);
                }
            }
        });
        // Stopped during the transfer: the partly written file is deleted and no event is posted.
        if (map.get(file.path) != file) {
            target.delete();
            return;
        }
        map.remove(file.path);
        // -1 means no longer downloading, whether it succeeded or failed.
        file.downloadStatus = -1;
        if (response.errorCode == 0) {
            file.progress = 100;
            post(diskIndex, 1001, file);
        } else {
            file.progress = 0;
            target.delete();
            post(diskIndex, 1002, file);
        }
    }

    private void post(int diskIndex, int state, ImportFile file) {
        ((IydBaseApplication) getApplication()).getEventBus().post(new NetDiskDownloadEvent(diskIndex, state, file));
    }
}
