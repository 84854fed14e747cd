// Stand-in for the YunOS account SDK (not served): the authorisation's answer.
package com.yunos.sdk.account;

public class AccessToken {

    private final String authCode;

    AccessToken(String authCode) {
        this.authCode = authCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
