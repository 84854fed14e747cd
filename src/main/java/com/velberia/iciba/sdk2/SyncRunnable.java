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
        // State 0 logs an event before taking the first path; any other state skips the log and
        // takes the second.
        if(owner.state == 0)
        {
            LogUtil.logEvent(UpdateManager.context, 2, UpdateManager.procId);
            UpdateManager.access$8500(owner);
        } else
        {
            UpdateManager.access$8400(owner);
        }
    }
}
