package com.belderix.iydtools.share.sharemgr;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import android.os.Bundle;

/**
 * Sina Weibo: authorisation through SSO (the token kept in TokenStore), and shares sent by
 * ShareSinaWBActivity, which reports the result through dispatch.
 */
public class SinaHelper extends ShareResultDispatcher
{

    private static final String SCOPE = "follow_app_official_microblog";

    private String appKey;
    private String redirectUrl;
    private SsoHandler ssoHandler;

    public SinaHelper(String appKey, String redirectUrl)
    {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    /**
     * Reads the stored token on every call; no token or an expired one means not authorised.
     */
    public boolean isAuthorized()
    {
        Oauth2AccessToken token = TokenStore.loadToken(ShareManager.mContext);
        return token != null && token.isSessionValid();
    }

    public void login()
    {
        authorize();
    }

    public void authorize()
    {
        // ShareManager.mContext must be an Activity here. The SSO handler is kept so
        // onActivityResult can finish the login.
        final Activity activity = (Activity) ShareManager.mContext;
        ssoHandler = new SsoHandler(activity, new AuthInfo(activity, appKey, redirectUrl, SCOPE));
        ssoHandler.authorize(new WeiboAuthListener()
        {
            @Override
            public void onComplete(Bundle values)
            {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
                // A token that parses but is already invalid counts as a failure and is not
                // stored.
                if (token != null && token.isSessionValid())
                {
                    TokenStore.saveToken(activity, token);
                    dispatch(0, ShareManager.getMessage(0));
                } else
                {
                    // Login failures send code 1 with message 15, not the share error message 1.
                    dispatch(1, ShareManager.getMessage(15));
                }
            }

            @Override
            public void onWeiboException(WeiboException e)
            {
                dispatch(1, ShareManager.getMessage(15));
            }

            @Override
            public void onCancel()
            {
                dispatch(2, ShareManager.getMessage(2));
            }
        });
    }

    /**
     * Only removes the locally stored token.
     */
    public void logout()
    {
        TokenStore.clearToken(ShareManager.mContext);
    }

    public void shareText(String title, String text)
    {
        send(title, text, null, null);
    }

    /**
     * Here the image comes first, unlike send, where title leads.
     */
    public void shareWebpage(String imgUrl, String title, String description, String url)
    {
        send(title, description, imgUrl, url);
    }

    public void shareImage(String url, String title, String summary)
    {
        send(title, summary, url, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Null until authorize has run, so results before any login are ignored.
        if (ssoHandler != null)
        {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Text shares pass a null image and url, image shares a null url. The activity also gets the
     * app key, redirect URL and scope.
     */
    private void send(String title, String description, String image, String url)
    {
        Intent intent = new Intent(ShareManager.mContext, ShareSinaWBActivity.class);
        intent.putExtra("appkey", appKey);
        intent.putExtra("redirectUrl", redirectUrl);
        intent.putExtra("scope", SCOPE);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("image", image);
        intent.putExtra("url", url);
        ShareManager.mContext.startActivity(intent);
    }

}
