/*
 * Registers an empty handler for SendBookEvent, and keeps the given Context in mContext as well as
 * passing it to BaseAction.
 */
package com.belderix.iyd.iydaction.sendbook;

import android.content.Context;

import com.belderix.iydcore.event.sendbook.SendBookEvent;
import com.belderix.iydtools.app.BaseAction;

public class SendBookAction extends BaseAction {

    private Context mContext;

    public SendBookAction(Context context) {
        super(context);
        mContext = context;
    }

    public void onEvent(SendBookEvent event) {
    }
}
