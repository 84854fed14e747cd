package com.belderix.iydcore.event.sync;

/**
 * The note sync (tag 180), the one a saved note asks for.
 */
public class CloudSyncDefaultParams extends CloudSyncParams {

    public CloudSyncDefaultParams() {
        // Only the tag is set, so syncEvent stays false and server notes are not merged.
        super(180);
    }
}
