package com.belderix.iydcore.event.bookcity;

import com.belderix.iydtools.app.LoadingCallback;

/** Downloads the reading-aloud plugin. */
public class DownloadListenBookPluginEvent extends LoadingCallback {
}
