package com.belderix.iydcore.event.user;

import com.belderix.iydtools.app.LoadingCallback;

public class UserLoginEvent extends LoadingCallback {

    public String userId;

    /**
     * Only the user id travels; the tag is left as inherited.
     */
    public UserLoginEvent(String userId) {
        this.userId = userId;
    }
}
