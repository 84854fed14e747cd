package com.belderix.iydcore.event.login;

/** Asks for the login screen: for a user id, or a platform (100 QQ, 101 WeChat, 102 Weibo, 103 Taobao); redirectUrl opens after. */
public class LoginEvent {

    public String userId;
    public Class<?> activityClass;
    public int platform;
    /**
     * No constructor sets redirectUrl; it stays null unless assigned.
     */
    public String redirectUrl;

    public LoginEvent(String userId) {
        this.userId = userId;
    }

    /**
     * Without this form platform stays 0, which is none of the listed platforms.
     */
    public LoginEvent(Class<?> activityClass, int platform) {
        this.activityClass = activityClass;
        this.platform = platform;
    }

    public LoginEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
