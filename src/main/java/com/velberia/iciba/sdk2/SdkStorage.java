package com.velberia.iciba.sdk2;

import android.os.Environment;

import java.io.File;

/**
 * Where the SDK keeps the files it downloads (promoted APKs and notification icons).
 */
final class SdkStorage
{
  /**
   * Computed once, when the class loads, under the external storage root.
   */
  static String downloadDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "velberia" + File.separator + "download";
}
