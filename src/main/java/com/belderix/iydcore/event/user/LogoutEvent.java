package com.belderix.iydcore.event.user;

import com.belderix.iydtools.app.LoadingCallback;

/** Logs the user out; the reply (tag 1) says it is done. */
public class LogoutEvent extends LoadingCallback {
}
