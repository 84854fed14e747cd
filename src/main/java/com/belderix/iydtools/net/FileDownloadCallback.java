package com.belderix.iydtools.net;

import android.content.Intent;

import java.io.File;

import okhttp3.Response;

/**
 * Where a download is saved, and what is told when it ends.
 */
public abstract class FileDownloadCallback {

    public String filePath;
    public boolean showNotification;
    public String title;

    public FileDownloadCallback(String filePath) {
        this(filePath, false, null);
    }

    public FileDownloadCallback(String filePath, boolean showNotification) {
        this(filePath, showNotification, null);
    }

    /**
     * The only constructor that sets fields. The other two pass showNotification false and title
     * null.
     */
    public FileDownloadCallback(String filePath, boolean showNotification, String title) {
        this.filePath = filePath;
        this.showNotification = showNotification;
        this.title = title;
    }

    public abstract void onSuccess(int requestCode, Response response, File file);

    public abstract void onFailure(int requestCode, String error, Throwable throwable);

    /** Bytes written so far of total (-1 when the server did not say). */
    public void onProgress(long done, long total) {
    }

    /** What the finished download's notification opens; none by default. */
    public Intent getFileIntent(File file) {
        // Override to give the notification something to open when tapped.
        return null;
    }
}
