package com.belderix.xingepush;

/** The answer to a push registration. */
public interface XinGeRegisterCallback {

    void onSuccess();

    void onFail(int errcode, String errmsg);
}
