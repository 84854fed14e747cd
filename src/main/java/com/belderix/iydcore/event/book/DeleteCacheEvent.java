package com.belderix.iydcore.event.book;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks for the app's cache to be deleted. */
public class DeleteCacheEvent extends LoadingCallback {
}
