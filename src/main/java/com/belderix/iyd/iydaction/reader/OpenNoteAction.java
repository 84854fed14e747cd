/*
 * Receives OpenNoteEvent on the main thread and, for valid events, opens the book note list screen
 * by posting an OpenActivityEvent for the event's activity class.
 */
package com.belderix.iyd.iydaction.reader;

import android.content.Context;
import android.content.Intent;

import com.belderix.iydbooknote.BookNoteListActivity;
import com.belderix.iydcore.event.open.OpenNoteEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;

public class OpenNoteAction extends BaseAction {

    public OpenNoteAction(Context iydApp) {
        super(iydApp);
    }

    public void onEventMainThread(OpenNoteEvent event) {
        if (!event.isValid()) return;

        Intent intent = new Intent();
        intent.setClass(mIydApp, BookNoteListActivity.class);
        mEventBus.post(new OpenActivityEvent(event.activityClass, intent));
    }
}
