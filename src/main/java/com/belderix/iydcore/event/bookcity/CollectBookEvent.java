package com.belderix.iydcore.event.bookcity;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks to put a book-city book on the shelf. The page names the book's id in the partner store
 * "jidiBookId"; the shelf keeps it as the book's cmBookId.
 */
public class CollectBookEvent extends LoadingCallback {

    private String bookId;
    private String cmBookId;
    public String source;
    public String resourceType;
    /**
     * Public and defaults to 0 when the sender leaves it unset.
     */
    public int extInt;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCmBookId() {
        return cmBookId;
    }

    /**
     * The name follows the page's "jidiBookId" key, but the value lands in cmBookId. No
     * setCmBookId exists.
     */
    public void setJidiBookId(String jidiBookId) {
        this.cmBookId = jidiBookId;
    }
}
