package com.velberia.iciba.sdk2;

final class NotifyDownloadTask
  implements Runnable
{
  private UpdateManager updater;

  NotifyDownloadTask(UpdateManager paramUpdateManager)
  {
    this.updater = paramUpdateManager;
  }

  @Override
  public final void run()
  {
    UpdateManager.showNotification(this.updater);
  }
}
