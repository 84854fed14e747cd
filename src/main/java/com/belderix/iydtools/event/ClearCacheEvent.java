package com.belderix.iydtools.event;

import com.belderix.iydtools.app.LoadingCallback;

/** The app's cache is being cleared: work kept in memory is put to files. */
public class ClearCacheEvent extends LoadingCallback {
}
