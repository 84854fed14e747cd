package com.belderix.iyd.iydaction.user;

import android.content.Context;

import com.belderix.iydcore.event.user.LoginStatusEvent;
import com.belderix.iydcore.event.user.LogoutEvent;
import com.belderix.iydtools.PrefUtils;
import com.belderix.iydtools.SPKey;
import com.belderix.iydtools.app.BaseAction;

/**
 * Logs the user out: the logged-in user's name and marks are cleared (the device's user id stays),
 * then the reply goes to the confirm and the new login state to the screens that show it.
 */
public class LogoutAction extends BaseAction {

    public LogoutAction(Context context) {
        super(context);
    }

    public void onEventBackgroundThread(LogoutEvent event) {
        if (!event.isValid()) {
            return;
        }
        // Only the login mark, nick name and member text are cleared. USER_ID stays, so the device
        // keeps the id the user server gave it.
        PrefUtils.putBoolean(SPKey.IS_LOGIN_USER, false);
        PrefUtils.putString(SPKey.USER_NICK_NAME, null);
        PrefUtils.putString(SPKey.USER_SUBTEXT, null);
        // The reply and the status are new events with tag 1. They are posted after the marks are
        // cleared, so their listeners read the logged-out state.
        LogoutEvent reply = new LogoutEvent();
        reply.tag = 1;
        mEventBus.post(reply);
        LoginStatusEvent status = new LoginStatusEvent();
        status.tag = 1;
        mEventBus.post(status);
    }
}
