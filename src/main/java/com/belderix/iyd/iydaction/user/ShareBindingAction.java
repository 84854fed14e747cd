package com.belderix.iyd.iydaction.user;

import android.app.Activity;
import android.content.Context;

import com.belderix.iydcore.event.bookcity.ExecuteJsEvent;
import com.belderix.iydcore.event.share.AuthorizeEvent;
import com.belderix.iydcore.event.share.BindPlatformEvent;
import com.belderix.iydcore.event.share.CancelBindingEvent;
import com.belderix.iydtools.app.BaseAction;
import com.belderix.iydtools.app.IydBaseApplication;
import com.belderix.iydtools.event.ActivityResultEvent;
import com.belderix.iydtools.share.sharemgr.ShareListener;
import com.belderix.iydtools.share.sharemgr.ShareManager;

import org.json.JSONObject;

/**
 * The page's Weibo binding (TYPE_SINA) through the share manager, on the screen that asked: whether
 * it is authorized (AuthorizeEvent), binding it (BindPlatformEvent; the screen's activity results go
 * to the authorization) and cancelling it (CancelBindingEvent). Each is answered to the page by
 * calling the jsFunc of its extraData on its url: "true" when authorized, bound or cancelled.
 */
public class ShareBindingAction extends BaseAction {

    /**
     * Made from the first screen found and kept for every later event, including the activity
     * results of the binding.
     */
    private ShareManager manager;

    public ShareBindingAction(Context context) {
        super(context);
    }

    public void onEventMainThread(AuthorizeEvent event) {
        Activity screen = screen(event.activityClass, event.type);
        if (screen != null) {
            // Every manager call here passes the same platform argument, 1.
            answer(event.extraData, manager.isAuthorized(screen, 1));
        }
    }

    public void onEventMainThread(final BindPlatformEvent event) {
        Activity screen = screen(event.activityClass, event.type);
        if (screen != null) {
            manager.authorize(screen, 1, new ShareListener() {
                @Override
                public void onResult(int code, String message) {
                    // Only code 0 counts as bound; any other code answers "false".
                    answer(event.extraData, code == 0);
                }
            });
        }
    }

    public void onEventMainThread(CancelBindingEvent event) {
        Activity screen = screen(event.activityClass, event.type);
        if (screen != null) {
            // The answer is read back from the manager after the logout rather than taken for
            // granted.
            manager.logout(screen, 1);
            answer(event.extraData, !manager.isAuthorized(screen, 1));
        }
    }

    public void onEventMainThread(ActivityResultEvent event) {
        // Results that come before any binding event made the manager are dropped.
        if (manager != null) {
            manager.onActivityResult(event.requestCode, event.resultCode, event.data);
        }
    }

    private Activity screen(Class<?> activityClass, String type) {
        // Only TYPE_SINA gets a screen. Any other type, or no live activity of that class, gives
        // null, and the event goes unanswered.
        Activity screen = "TYPE_SINA".equals(type) ? IydBaseApplication.getLiveActivity(activityClass) : null;
        if (screen != null && manager == null) {
            manager = new ShareManager(screen);
        }
        return screen;
    }

    private void answer(String extraData, boolean result) {
        try {
            JSONObject page = new JSONObject(extraData);
            ExecuteJsEvent answer = new ExecuteJsEvent();
            // With jsFunc "onBind" and true, this runs onBind("true"). The result always goes as a
            // quoted string.
            answer.setJs(page.getString("jsFunc") + "(\"" + result + "\")");
            answer.setUrl(page.getString("url"));
            mEventBus.post(answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
