package com.baidu.pcs;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Stands in for the Baidu PCS SDK's client, which no registry serves. The cloud drive is a local
 * folder: the system property "baidu.pcs.root" when set, else "baidupcs" on external storage.
 * A drive path such as "/apps/Belderix/a.txt" is that file under the folder. Listing and
 * downloading do the real work on it.
 */
public class BaiduPCSClient {

    /** The PCS code for a path that does not exist. */
    private static final int ERROR_NO_SUCH_FILE = 31066;

    private String accessToken;

    public void setAccessToken(String token) {
        // The token is kept but never checked or sent; the real client sends it with each request.
        this.accessToken = token;
    }

    private static File drive(String path) {
        String root = System.getProperty("baidu.pcs.root",
                new File(Environment.getExternalStorageDirectory(), "baidupcs").getPath());
        return new File(root, path);
    }

    /** Lists a folder, ordered by "name", "time" or "size", "asc" or "desc". */
    public BaiduPCSActionInfo.PCSListInfoResponse list(String path, final String by, String order) {
        BaiduPCSActionInfo.PCSListInfoResponse response = new BaiduPCSActionInfo.PCSListInfoResponse();
        File[] files = drive(path).listFiles();
        if (files == null) {
            response.status.errorCode = ERROR_NO_SUCH_FILE;
            response.status.message = "file does not exist";
            return response;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if ("time".equals(by)) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
                if ("size".equals(by)) {
                    return Long.compare(a.length(), b.length());
                }
                return a.getName().compareTo(b.getName());
            }
        });
        response.list = new ArrayList<BaiduPCSActionInfo.PCSCommonFileInfo>();
        for (File file : files) {
            BaiduPCSActionInfo.PCSCommonFileInfo info = new BaiduPCSActionInfo.PCSCommonFileInfo();
            info.path = (path.endsWith("/") ? path : path + "/") + file.getName();
            info.isDir = file.isDirectory();
            info.mTime = file.lastModified() / 1000;
            info.size = file.isDirectory() ? 0 : file.length();
            response.list.add(info);
        }
        if ("desc".equals(order)) {
            Collections.reverse(response.list);
        }
        return response;
    }

    /** Copies the drive file source to the local file target, telling the listener as it goes. */
    public BaiduPCSActionInfo.PCSSimplefiedResponse downloadFileFromStream(String source, String target, BaiduPCSStatusListener listener) {
        BaiduPCSActionInfo.PCSSimplefiedResponse response = new BaiduPCSActionInfo.PCSSimplefiedResponse();
        File file = drive(source);
        if (!file.isFile()) {
            response.errorCode = ERROR_NO_SUCH_FILE;
            response.message = "file does not exist";
            return response;
        }
        long total = file.length();
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (listener != null) {
                    listener.onProgress(done, total);
                }
            }
        } catch (IOException e) {
            response.errorCode = -1;
            response.message = e.getMessage();
        }
        return response;
    }
}
