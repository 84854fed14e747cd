package com.belderix.iydcore.event.user;

import com.belderix.iydtools.app.LoadingCallback;

/** The user's login state changed (tag 1); IS_LOGIN_USER holds the new state. */
public class LoginStatusEvent extends LoadingCallback {
}
