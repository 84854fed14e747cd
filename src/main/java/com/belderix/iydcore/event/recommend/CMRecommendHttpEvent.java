package com.belderix.iydcore.event.recommend;

/** Asks the server to recommend the book bookId. */
public class CMRecommendHttpEvent {

    public String bookId;

    /**
     * bookId is stored unchecked; a null or empty id is not rejected here.
     */
    public CMRecommendHttpEvent(String bookId) {
        this.bookId = bookId;
    }
}
