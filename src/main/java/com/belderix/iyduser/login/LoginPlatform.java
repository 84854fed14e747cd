package com.belderix.iyduser.login;

import android.content.Intent;

import java.util.Map;

/**
 * One third-party login: started by login(), its outcome reported to the listener; the host
 * activity forwards its results and intents, and getLoginParams gives what is sent to the app's
 * server for the result.
 */
public interface LoginPlatform {

    void login();

    void setListener(LoginListener listener);

    void handleIntent(Intent intent);

    boolean isAvailable();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    Map<String, String> getLoginParams(LoginResult data);
}
