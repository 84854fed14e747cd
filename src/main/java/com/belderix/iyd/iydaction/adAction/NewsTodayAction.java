/*
 * Registers a background-thread handler for NewsTodayEvent whose body is empty, so receiving the
 * event has no effect.
 */
package com.belderix.iyd.iydaction.adAction;

import android.content.Context;

import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.NewsTodayEvent;

public class NewsTodayAction extends BaseAction {

    public NewsTodayAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(NewsTodayEvent event) {
    }
}
