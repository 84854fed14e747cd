package com.belderix.iydcore.event.user;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks for the user's info from the user server; the reply carries the user's id. */
public class UserInfoRequestEvent extends LoadingCallback {

    public String userId;

    /**
     * Asks for the current user's info, so userId stays null.
     */
    public UserInfoRequestEvent() {
    }

    /** Asks again for the info of the user with this id. */
    public UserInfoRequestEvent(String userId) {
        this.userId = userId;
    }

    /**
     * The reply form: tag 1 on success, 2 on failure.
     */
    public UserInfoRequestEvent(boolean success, String userId) {
        this.tag = success ? 1 : 2;
        this.userId = userId;
    }
}
