package com.belderix.iyduser.login;

/**
 * Told the outcome of a third-party login.
 */
public interface LoginListener {

    void onLoginResult(LoginResult result);
}
