package com.belderix.iydcore.event.collect;

/**
 * Whether putting book bookId on the shelf succeeded.
 */
public class CollectResultEvent {

    public String bookId;
    public boolean success;

    /**
     * A plain event, not a LoadingCallback, so it carries no tag.
     */
    public CollectResultEvent(String bookId, boolean success) {
        this.bookId = bookId;
        this.success = success;
    }
}
