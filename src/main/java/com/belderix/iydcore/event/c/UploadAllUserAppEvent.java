package com.belderix.iydcore.event.c;

import com.belderix.iydtools.app.LoadingCallback;

/** Reports the user's installed apps. */
public class UploadAllUserAppEvent extends LoadingCallback {
}
