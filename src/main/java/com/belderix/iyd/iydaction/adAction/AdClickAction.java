package com.belderix.iyd.iydaction.adAction;

import android.app.Activity;
import android.content.Context;

import com.belderix.iydcore.dao.ad.AdModel;
import com.belderix.iydcore.event.ad.AdClickEvent;
import com.belderix.iydcore.utils.AdHelper;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.app.IydBaseActivity;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.utils.EventUtils;

/**
 * A clicked ad (the shelf header's slots): its click is reported and its action run on the screen
 * it was clicked on, as AdHelper runs the other ads' clicks.
 */
public class AdClickAction extends BaseAction {

    public AdClickAction(Context context) {
        super(context);
    }

    public void onEventMainThread(AdClickEvent event) {
        // The ad acts only on the live screen of its class. If that screen is gone or not an
        // IydBaseActivity, nothing is reported or run.
        Activity screen = IydBaseApplication.getLiveActivity(event.activityClass);
        if (!(screen instanceof IydBaseActivity)) {
            return;
        }
        AdModel ad = event.adModel;
        // The label joins position and ad id with +. The click is reported before the action runs.
        EventUtils.postActivityEvent(screen, "ad", "click", ad.getPosition() + ad.getAdId(), "1");
        AdHelper.handleAdAction((IydBaseActivity) screen, event.activityClass, ad.getAction(),
                ad.getDownload_url(), ad.getTarget_url(), event.itemTag);
    }
}
