// Stand-in for the YunOS account SDK (not served): the authorisation listener (shrunk name as the app calls it):
// a(AccessToken) authorised, a(AuthError) failed.
package com.yunos.sdk.account;

public interface a_2 {

    void a(AccessToken token);

    void a(AuthError error);

    void onCancel();
}
