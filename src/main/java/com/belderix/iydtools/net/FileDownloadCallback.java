package com.belderix.iydtools.net;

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

    public FileDownloadCallback(String filePath, boolean showNotification, String title) {
        this.filePath = filePath;
        this.showNotification = showNotification;
        this.title = title;
    }

    public abstract void onSuccess(int requestCode, Response response, File file);

    public abstract void onFailure(int requestCode, String error, Throwable throwable);
}
