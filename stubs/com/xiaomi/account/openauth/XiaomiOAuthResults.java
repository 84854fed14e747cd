// Stand-in for the Xiaomi OAuth SDK (not served): the token of an authorisation.
package com.xiaomi.account.openauth;

public class XiaomiOAuthResults {

    final String accessToken;
    final String expiresIn;
    final String macKey;
    final String macAlgorithm;

    XiaomiOAuthResults(String accessToken, String expiresIn, String macKey, String macAlgorithm) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.macKey = macKey;
        this.macAlgorithm = macAlgorithm;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getMacKey() {
        return macKey;
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    @Override
    public String toString() {
        return "accessToken=" + accessToken + ", expiresIn=" + expiresIn + ", macAlgorithm=" + macAlgorithm;
    }
}
