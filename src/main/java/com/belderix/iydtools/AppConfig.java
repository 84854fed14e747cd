package com.belderix.iydtools;

/**
 * The app's keys at the third-party sign-in and share platforms. The WeChat id is the one the
 * login request, the share requests and the WeChat entry screen all use.
 */
public class AppConfig {

    public static String getQqAppId() {
        return "YOUR_QQ_APP_ID";
    }

    public static String getWechatAppId() {
        return "YOUR_WECHAT_APP_ID";
    }

    public static String getWechatAppSecret() {
        return "YOUR_WECHAT_APP_SECRET";
    }

    public static String getWeiboAppKey() {
        return "YOUR_WEIBO_APP_KEY";
    }

    /**
     * OAuth 2 needs this to match the redirect URL registered for the app at Weibo.
     */
    public static String getWeiboRedirectUrl() {
        return "https://api.weibo.com/oauth2/default.html";
    }
}
