package com.belderix.iydcore.event.sync;

/**
 * A cloud sync to run, named by its sync tag (147 books, 153 reading position, 177 shelf
 * classifications, 179 bookmarks, 180 notes).
 */
public class CloudSyncParams {

    public int syncTag;

    public CloudSyncParams(int syncTag) {
        this.syncTag = syncTag;
    }

    /** The sync the user asks for from the settings: the notes (180), the one the app syncs. */
    public CloudSyncParams(boolean userAsked) {
        this(180);
    }
}
