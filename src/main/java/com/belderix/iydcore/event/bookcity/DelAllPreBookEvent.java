package com.belderix.iydcore.event.bookcity;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks for the daily purge of the books downloaded for pre-reading.
 */
public class DelAllPreBookEvent extends LoadingCallback {
}
