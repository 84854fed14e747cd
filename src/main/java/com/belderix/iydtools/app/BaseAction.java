package com.belderix.iydtools.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

/**
 * A worker on the app's bus: the application creates each action once and registers it, and its
 * onEvent* methods do the work.
 */
public class BaseAction {

    protected IydBaseApplication mIydApp;
    protected EventBus mEventBus;
    protected Handler mMainHandler;

    public BaseAction(Context context) {
        // Any Context will do, because the application is reached through it; the cast fails
        // unless the application is an IydBaseApplication.
        mIydApp = (IydBaseApplication) context.getApplicationContext();
        mEventBus = mIydApp.getEventBus();
        // onEvent work can post results back to the main thread through this handler.
        mMainHandler = new Handler(Looper.getMainLooper());
    }
}
