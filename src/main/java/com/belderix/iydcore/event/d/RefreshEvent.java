package com.belderix.iydcore.event.d;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks the book-city page to refresh the page it shows. */
public class RefreshEvent extends LoadingCallback {
}
