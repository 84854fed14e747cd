/*
 * Subscribes to OpenQRCodeEvent on the main thread; the handler checks the event's validity and
 * returns when it is invalid.
 */
package com.belderix.iyd.iydaction.reader;

import android.content.Context;

import com.belderix.iydcore.event.open.OpenQRCodeEvent;
import com.belderix.iydtools.app.BaseAction;

public class OpenQRCodeAction extends BaseAction {

    public OpenQRCodeAction(Context shareActivity) {
        super(shareActivity);
    }

    public void onEventMainThread(OpenQRCodeEvent event) {
        if (!event.isValid()) return;

    }
}
