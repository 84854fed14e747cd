package com.velberia.iciba.sdk2;

import android.content.Context;

final class ContextRunnable implements Runnable {
    private int mode;
    private long delayMillis;
    private Context appContext;

    ContextRunnable(final Context context, final int mode, final long delayMillis) {
        this.appContext = context;
        this.mode = mode;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        // Only stores the values and hands them on unchanged when run; nothing is checked here.
        LogUtil.sendEvent(appContext, mode, delayMillis);
    }
}
