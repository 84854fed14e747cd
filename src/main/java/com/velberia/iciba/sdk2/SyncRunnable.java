package com.velberia.iciba.sdk2;

final class SyncRunnable implements Runnable
{
    private UpdateManager owner = null;

    SyncRunnable(UpdateManager updatemanager)
    {
        owner = updatemanager;
    }

    public final void run()
    {
        // Type 0 (a downloaded APK) reports the download and installs it; any other type
        // (an icon) shows the notification.
        if(owner.type == 0)
        {
            LogUtil.reportEvent(UpdateManager.context, 2, UpdateManager.procId);
            UpdateManager.installApk(owner);
        } else
        {
            UpdateManager.showNotification(owner);
        }
    }
}
