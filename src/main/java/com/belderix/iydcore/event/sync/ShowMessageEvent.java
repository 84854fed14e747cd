package com.belderix.iydcore.event.sync;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Tells the sync dispatcher that local data changed; syncEvent names the cloud sync to run.
 */
public class ShowMessageEvent extends LoadingCallback {

    public CloudSyncParams syncEvent;

    public ShowMessageEvent(CloudSyncParams syncEvent) {
        this.syncEvent = syncEvent;
    }

    /**
     * Valid only while the event is still a request, as LoadingCallback's isRequest reports.
     */
    public boolean isValid() {
        return isRequest();
    }
}
