package com.velberia.iciba.sdk2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.File;

/**
 * Waits for the promoted package to be installed: reports the install and drops the downloaded APK.
 */
public class KBroadcastReceiver extends BroadcastReceiver
{
  private int type;
  private long procId;
  private String filePath;

  /**
   * Until this is called, procId is 0 and filePath is null, so an install would be reported with
   * id 0 and no file deleted.
   */
  final void configure(int paramInt, long paramLong, String paramString)
  {
    this.type = paramInt;
    this.procId = paramLong;
    this.filePath = paramString;
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // For package broadcasts the data is package:<name>, so the scheme-specific part is the
    // package name. Any other package is ignored.
    if (paramIntent.getData() == null || !"com.velberia".equals(paramIntent.getData().getSchemeSpecificPart()))
      return;
    LogUtil.reportEvent(paramContext, 1, this.procId);
    // Only type 0 removes the downloaded APK, and only after the install has been reported.
    if (this.type == 0 && this.filePath != null)
      new File(this.filePath).delete();
  }
}
