package com.belderix.iydcore.event.bookcity;

import com.belderix.iydtools.app.LoadingCallback;

/** Reports the device's info. */
public class CustomDeviceInfoEvent extends LoadingCallback {
}
