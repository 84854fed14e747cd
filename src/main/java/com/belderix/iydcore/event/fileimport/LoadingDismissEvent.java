package com.belderix.iydcore.event.fileimport;

/**
 * An import has finished: how many books went onto the shelf and how many were there already.
 */
public class LoadingDismissEvent {

    public int importedCount;
    public int notImportedCount;

    /**
     * Both counts are stored as given; nothing checks that they are non-negative.
     */
    public LoadingDismissEvent(int importedCount, int notImportedCount) {
        this.importedCount = importedCount;
        this.notImportedCount = notImportedCount;
    }
}
