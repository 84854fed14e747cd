package com.belderix.iyd.iydaction.amusement;

import android.content.Context;
import android.content.Intent;

import com.belderix.iyd.application.IydVenusApp;
import com.belderix.iydcore.event.amuse.OpenAmuseEvent;
import com.belderix.iydcore.event.amusement.AmusementListEvent;
import com.belderix.iyddata.data.DataType;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;
import com.velvinor.amusement.ui.AmusementCenterActivity;

/**
 * Answers the amusement center's record requests from the database, and opens the centre over
 * the page that asks for it (entry_amuse).
 */
public class AmusementAction extends BaseAction {

    public AmusementAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(AmusementListEvent event) {
        // Only requests (tag 0) with action 13 are answered. The answer carries tag 1, so this
        // handler skips its own post.
        if (event.tag != 0 || event.action != 13)
            return;
        AmusementListEvent result = new AmusementListEvent();
        result.action = event.action;
        // The cast requires the application to be IydVenusApp.
        result.list = ((IydVenusApp) mIydApp).getDataManager().getData(DataType.AMUSEMENT).queryData();
        result.tag = 1;
        mEventBus.post(result);
    }

    public void onEventMainThread(OpenAmuseEvent event) {
        // Opens the centre over the class that asked.
        mEventBus.post(new OpenActivityEvent(event.activityClass, new Intent(mIydApp, AmusementCenterActivity.class)));
    }
}
