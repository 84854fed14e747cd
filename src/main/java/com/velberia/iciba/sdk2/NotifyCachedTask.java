package com.velberia.iciba.sdk2;

final class NotifyCachedTask
  implements Runnable
{
  private UpdateManager updater;

  NotifyCachedTask(UpdateManager paramUpdateManager)
  {
    this.updater = paramUpdateManager;
  }

  @Override
  public final void run()
  {
    UpdateManager.showNotification(this.updater);
  }
}
