package com.belderix.iydcore.event.user;

import com.belderix.iydtools.app.LoadingCallback;

public class UserInfoRequestEvent extends LoadingCallback {
}
