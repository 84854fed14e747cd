package com.belderix.iydcore.event.h;

import android.app.Activity;

import com.belderix.iydcore.model.AppUpdateInfo;
import com.belderix.iydtools.app.LoadingCallback;

/** Downloads the update's APK; replies carry tag 5 with the progress, 1 done, 2 failed. */
public class DownloadApkEvent extends LoadingCallback {

    public Class<? extends Activity> targetClass;
    public AppUpdateInfo updateInfo;
    public boolean manual;
    public boolean showProgress;
    public int progress;

    /**
     * progress is not taken here; it stays 0 until a progress reply fills it in.
     */
    public DownloadApkEvent(Class<? extends Activity> targetClass, AppUpdateInfo updateInfo, boolean manual, boolean showProgress) {
        this.targetClass = targetClass;
        this.updateInfo = updateInfo;
        this.manual = manual;
        this.showProgress = showProgress;
    }
}
