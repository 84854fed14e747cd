package com.velberia.iciba.sdk2;

final class CheckUpdateTask
  implements Runnable
{
  private UpdateManager updater;

  CheckUpdateTask(UpdateManager paramUpdateManager)
  {
    this.updater = paramUpdateManager;
  }

  @Override
  public final void run()
  {
    UpdateManager.checkUpdate(this.updater, UpdateManager.buildCheckUrl(this.updater));
  }
}
