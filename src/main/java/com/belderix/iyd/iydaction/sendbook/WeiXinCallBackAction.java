/*
 * Registers an empty handler for WeiXinCallBackEvent and holds a helper that opens IydLogoActivity
 * with a Bundle carrying option "weiXin" plus the book id and path under sendBookId and
 * sendBookPath.
 */
package com.belderix.iyd.iydaction.sendbook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belderix.iyd.ui.activity.IydLogoActivity;
import com.belderix.iydcore.event.sendbook.WeiXinCallBackEvent;
import com.belderix.iydtools.app.BaseAction;

public class WeiXinCallBackAction extends BaseAction {
    public WeiXinCallBackAction(Context context) {
        super(context);
    }

    public void onEvent(WeiXinCallBackEvent event) {
    }

    private void startMainActivity(String bookPath, String bookId) {
        Intent mIntent = new Intent(mIydApp, IydLogoActivity.class);
        // The activity is started from the application context, not from an Activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK in that case.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle mBundle = new Bundle();
        mBundle.putString("option", "weiXin");

        mBundle.putString("sendBookId", bookId);
        mBundle.putString("sendBookPath", bookPath);

        mIntent.putExtras(mBundle);
        mIydApp.startActivity(mIntent);
    }


}
