/*
 * Holds a context, an event type and a process id captured at construction, and passes all three
 * to LogUtil.sendEvent when run.
 */
package com.velberia.iciba.sdk2;

import android.content.Context;

final class ContextRunnable implements Runnable {
    private int eventType;
    private long procId;
    private Context appContext;

    ContextRunnable(final Context context, final int eventType, final long procId) {
        this.appContext = context;
        this.eventType = eventType;
        this.procId = procId;
    }

    @Override
    public final void run() {
        LogUtil.sendEvent(appContext, eventType, procId);
    }
}
