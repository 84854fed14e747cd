// Stand-in for the YunOS account SDK (not served): an authorisation error.
package com.yunos.sdk.account;

public class AuthError {

    private final String error;

    AuthError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "AuthError: " + error;
    }
}
