package com.belderix.iydcore.event.bookshelf;

import com.belderix.iydcore.dao.bookshelf.BookClassification;
import com.belderix.iydtools.app.LoadingCallback;

import java.util.List;

/**
 * Asks (tag 0) for the shelf classifications; the answer (tag 1) holds them with their book
 * counts and the count of all books, and carries back the asker's sortKey, extra and action.
 */
public class GetShelfSortEvent extends LoadingCallback {

    /**
     * The count of all books, kept apart from the per-classification counts in sortList.
     */
    public long allBookCount;
    public List<BookClassification> sortList;
    private String sortKey;
    public String extra;
    public int action;

    /**
     * Request constructor: sortList stays null and allBookCount 0.
     */
    public GetShelfSortEvent(String sortKey, String extra, int action) {
        this.sortKey = sortKey;
        this.extra = extra;
        this.action = action;
    }

    public GetShelfSortEvent(long allBookCount, List<BookClassification> sortList, String sortKey, String extra, int action) {
        // Chains to the request constructor so the asker's sortKey, extra and action come back
        // unchanged.
        this(sortKey, extra, action);
        this.allBookCount = allBookCount;
        this.sortList = sortList;
        tag = 1;
    }

    public String getSortKey() {
        return sortKey;
    }
}
