/*
 * Handles a valid UploadAllUserAppEvent on a background thread by asking the user-app manager to
 * upload all user apps, printing any exception instead of letting it escape.
 */
package com.belderix.iyd.iydaction.app;

import android.content.Context;

import com.belderix.iydcore.event.c.UploadAllUserAppEvent;
import com.belderix.iydtools.app.BaseAction;

public class UploadAllUserAppAction extends BaseAction {

    public UploadAllUserAppAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(UploadAllUserAppEvent event) {

        if (!event.isValid()) {
            return;
        }
        try {
            mIydApp.getUserAppManager().uploadAllUserApp();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
