package com.belderix.iydcore.event.d;

import com.belderix.iydtools.app.LoadingCallback;

/** The start's fetch of notices and ads. */
public class InitAdEvent extends LoadingCallback {
}
