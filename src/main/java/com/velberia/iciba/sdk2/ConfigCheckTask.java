package com.velberia.iciba.sdk2;

final class ConfigCheckTask
  implements Runnable
{
  final UpdateManager updater;

  ConfigCheckTask(UpdateManager paramUpdateManager)
  {
    this.updater = paramUpdateManager;
  }

  @Override
  public final void run()
  {
    new Thread(new DownloadTask(this)).start();
  }
}
