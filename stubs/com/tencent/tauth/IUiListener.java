// Stand-in for the Tencent QQ connect SDK (not served): the listener its calls answer.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
