package com.belderix.iydtools.share.sharemgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博授权 token
 */
public class TokenStore
{

    /**
     * This file holds only the token, so clearToken wipes all of it.
     */
    private static final String PREFS_NAME = "weibo_access_token";

    public static void saveToken(Context context, Oauth2AccessToken token)
    {
        // A null context or token is ignored without notice.
        if (context == null || token == null)
        {
            return;
        }
        // apply writes in the background, but a loadToken right after already sees the new values.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /**
     * Returns null when no token is stored.
     */
    public static Oauth2AccessToken loadToken(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (!prefs.contains("access_token"))
        {
            return null;
        }
        Bundle values = new Bundle();
        values.putString("uid", prefs.getString("uid", ""));
        values.putString("access_token", prefs.getString("access_token", ""));
        values.putString("refresh_token", prefs.getString("refresh_token", ""));
        // The expiry is stored as an absolute time in ms but handed back as seconds left. For
        // example, an expiry 90 000 ms ahead gives "90", and a past one gives "0".
        long left = (prefs.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000;
        values.putString("expires_in", String.valueOf(Math.max(left, 0)));
        return Oauth2AccessToken.parseAccessToken(values);
    }

    public static void clearToken(Context context)
    {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

}
