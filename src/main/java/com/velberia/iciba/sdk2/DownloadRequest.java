package com.velberia.iciba.sdk2;

import com.velberia.iciba.sdk2.callback.StringCallback;

import java.io.InputStream;
import java.util.ArrayList;

final class DownloadRequest
{
  public StringCallback callback;
  public ArrayList headers = null;
  public boolean ready = false;
  public InputStream stream = null;
  public String url = null;

  public DownloadRequest(LogUtil paramLogUtil, String paramString, ArrayList paramArrayList, StringCallback paramStringCallback)
  {
    this.url = paramString;
    this.headers = paramArrayList;
    this.ready = true;
    this.callback = paramStringCallback;
  }
}
