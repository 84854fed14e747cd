/*
 * Mutable holder for one third-party login outcome. A platform login class fills its token fields,
 * profile fields, success flag and description step by step, then hands it to its listener.
 */
package com.belderix.iyduser.login;

public class LoginResult {

    public boolean success;
    public String appId;

    public String accessToken;
    public String openId;
    public String nickname;
    public String figureUrl;
    public String gender;
    public String vip;
    public String level;

    public String action;

    public String expiresIn;

    public String authCode;
    public String refreshToken;
    public String province;
    public String city;
    public String country;
    public String unionId;

    //sina
    public String location;
    public String createdAt;

    public String description;


    @Override
    public String toString() {
        // Builds a log line from the flag, profile, app, token and description fields; province,
        // city, country, unionId, location, createdAt and authCode are left out.
        return "result=" + success + " nickname=" + nickname + " figureurlQq1=" + figureUrl + " gender=" + gender
                + " vip=" + vip + " level=" + level + " appId=" + appId + " openId=" + openId + " accessToken=" + accessToken
                + " refreshToken=" + refreshToken + " expiresIn=" + expiresIn + " description=" + description
                + " action=" + action;
    }
}
