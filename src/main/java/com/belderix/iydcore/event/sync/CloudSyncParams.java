package com.belderix.iydcore.event.sync;

/**
 * A cloud sync to run, named by its sync tag (147 books, 153 reading position, 177 shelf
 * classifications, 179 bookmarks, 180 notes).
 */
public class CloudSyncParams extends CloudSyncEvent {

    /** The key of the note sync's request. */
    public static final String NOTE180_NAME = "note180";

    /** The tag of the sync the user asks for from the settings: every kind. */
    public static final int ALL = 0;

    public int syncTag;

    public CloudSyncParams(int syncTag) {
        this.syncTag = syncTag;
    }

    /** The sync the user asks for from the settings: every kind, merging the server's. */
    public CloudSyncParams(boolean syncEvent) {
        // ALL is 0, so a settings sync carries tag 0 rather than one kind's tag.
        this(ALL);
        this.syncEvent = syncEvent;
    }

    public String getDescription() {
        // Example: tag 180 without merge gives "sync 180"; ALL with merge gives "sync 0 with
        // merge".
        return "sync " + syncTag + (syncEvent ? " with merge" : "");
    }
}
