package com.belderix.iydtools.event;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks for a new Shenmi ad to be fetched and cached for the next splash. */
public class AdDownloadEvent extends LoadingCallback {
}
