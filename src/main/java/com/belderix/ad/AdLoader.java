/*
 * Contract for loading an ad into a ViewGroup of an Activity, reporting to an AdListener, and for
 * releasing it through destroy.
 */
package com.belderix.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

public abstract interface AdLoader
{
  public abstract void destroy();

  public abstract void load(Activity activity, ViewGroup group, AdListener listener);

  public abstract void load(Activity activity, ViewGroup group, AdListener listener, Handler handler);
}
