/*
 * AdLoader whose every method does nothing: load never touches the view or calls the listener, and
 * destroy has nothing to release.
 */
package com.belderix.ad;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

public class NoOpAdLoader
  implements AdLoader
{
  @Override
  public void destroy()
  {
  }

  @Override
  public void load(Activity activity, ViewGroup group, AdListener listener)
  {
  }

  @Override
  public void load(Activity activity, ViewGroup group, AdListener listener, Handler handler)
  {
  }
}
