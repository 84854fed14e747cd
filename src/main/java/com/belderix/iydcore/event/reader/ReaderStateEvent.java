package com.belderix.iydcore.event.reader;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Tells the reader's screens that the reader's state changed.
 */
public class ReaderStateEvent extends LoadingCallback {
}
