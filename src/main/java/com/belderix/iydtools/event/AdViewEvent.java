package com.belderix.iydtools.event;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks for a new AdView ad to be fetched and cached. */
public class AdViewEvent extends LoadingCallback {
}
