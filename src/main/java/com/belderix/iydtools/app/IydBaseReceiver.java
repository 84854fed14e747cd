package com.belderix.iydtools.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver of the app's: app is the application when onReceive runs.
 */
public class IydBaseReceiver extends BroadcastReceiver {

    protected IydBaseApplication app;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Subclasses must call super.onReceive first; until then app is null.
        app = (IydBaseApplication) context.getApplicationContext();
    }
}
