package com.belderix.iydcore.event.d;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks the book-city page to load its first page again. */
public class ReloadEvent extends LoadingCallback {
}
