package com.belderix.iydcore.event.reader;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks for a book's catalogue (from the network, or fromCache from cachePath); the reply carries
 * it in data, or is a failure (the no-arg form).
 */
public class RefreshCatalogEvent extends LoadingCallback {

    public String resourceId;
    public String cachePath;
    public boolean fromCache;
    public String data;

    /**
     * The failure reply: tag 2, with every field null or false.
     */
    public RefreshCatalogEvent() {
        tag = 2;
    }

    public RefreshCatalogEvent(String resourceId, String cachePath) {
        this.resourceId = resourceId;
        this.cachePath = cachePath;
    }

    /** The answer from the network. */
    public RefreshCatalogEvent(String resourceId, String cachePath, String data) {
        this(resourceId, cachePath);
        this.data = data;
        tag = 1;
    }

    /** The answer from the cache. */
    public RefreshCatalogEvent(boolean fromCache, String cachePath, String resourceId, String data) {
        // cachePath comes before resourceId here, the reverse of the other forms; tag ends as 1
        // through the chained call.
        this(resourceId, cachePath, data);
        this.fromCache = fromCache;
    }
}
