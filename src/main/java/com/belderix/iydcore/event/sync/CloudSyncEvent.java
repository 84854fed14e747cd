package com.belderix.iydcore.event.sync;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * A cloud sync of the notes: a request (tag 0) sends the local changes, and when syncEvent also
 * merges the server's notes into the local ones; the reply is tag 1 (done) or 2 (failed).
 */
public class CloudSyncEvent extends LoadingCallback {

    /**
     * False by default: local changes are sent without merging the server's.
     */
    public boolean syncEvent;
}
