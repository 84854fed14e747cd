/*
 * Turns a valid MarketScoreRequest into a request to open MarketScoreActivity, by posting an
 * OpenActivityEvent that carries an explicit intent and the event's targetClass on the event bus.
 */
package com.belderix.iyd.iydaction.app;

import android.content.Context;
import android.content.Intent;

import com.belderix.iyd.ui.activity.MarketScoreActivity;
import com.belderix.iydcore.event.h.MarketScoreRequest;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.belderix.iydtools.utils.IydLog;

public class MarketScoreAction extends BaseAction {
    public MarketScoreAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(MarketScoreRequest event) {
        if (!event.isValid()) {
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setClass(mIydApp, MarketScoreActivity.class);
            // The activity is not started here. The intent travels in an OpenActivityEvent
            // addressed with the requester's targetClass.
            mEventBus.post(new OpenActivityEvent(event.targetClass, intent));
            IydLog.e("lff001122", "MarketScoreAction try");
        } catch (Exception e) {
            IydLog.e("lff001122", "MarketScoreAction catch:" + e);
            e.printStackTrace();
        }
    }

}
