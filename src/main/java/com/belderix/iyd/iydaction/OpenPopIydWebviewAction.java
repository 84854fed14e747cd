/*
 * Turns an OpenPopWebviewEvent into an intent for the pop-up web view activity, copying its URL,
 * parent URL, post data and ref as extras. The activity is not started here; an OpenActivityEvent
 * is posted, carrying the event's activityClass and the intent.
 */
package com.belderix.iyd.iydaction;

import android.content.Context;
import android.content.Intent;

import com.belderix.iydcore.event.web.OpenPopWebviewEvent;
import com.belderix.iydcore.webview.CustomPopWebviewActivity;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.event.OpenActivityEvent;

public class OpenPopIydWebviewAction extends BaseAction {

    public OpenPopIydWebviewAction(Context context) {
        super(context);
    }

    public void onEventMainThread(OpenPopWebviewEvent event) {
        if (!event.isValid()) {
            return;
        }
        Intent i = new Intent();
        i.putExtra("url", event.url);
        i.putExtra("parentUrl", event.parentUrl);
        i.putExtra("postData", event.postData);
        i.putExtra("ref", event.ref);
        i.setClass(mIydApp, CustomPopWebviewActivity.class);
        mEventBus.post(new OpenActivityEvent(event.activityClass, i));
    }
}
