package com.belderix.iydcore.event.w;

import com.belderix.iydtools.app.LoadingCallback;

/** A login ended: for userId, succeeded or not. */
public class LoginResultEvent extends LoadingCallback {

    public String userId;

    public LoginResultEvent(String userId, boolean success) {
        this.userId = userId;
        // Tag 1 marks success and 2 failure, as in the other replies here.
        this.tag = success ? 1 : 2;
    }
}
