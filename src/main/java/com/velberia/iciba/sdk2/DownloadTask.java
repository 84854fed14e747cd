package com.velberia.iciba.sdk2;

final class DownloadTask
  implements Runnable
{
  private ConfigCheckTask parent;

  DownloadTask(ConfigCheckTask paramConfigCheckTask)
  {
    this.parent = paramConfigCheckTask;
  }

  @Override
  public final void run()
  {
    if (LogUtil.isPackageInstalled(UpdateManager.context, "com.velberia") && this.parent.updater.type != 2)
      return;
    UpdateManager.download(this.parent.updater);
  }
}
