/*
 * Holds the data for one recommended book. RecommendBookJson fills and reads its five public
 * string fields, and toString prints them all for logging.
 */
package com.belderix.iydcore.CmRecommend;

public class RecommendBook {
    /**
     * 源书Id
     */
    public String srcBookId;

    /**
     * 书Id
     */
    public String bookId;

    /**
     * 书名
     */
    public String bookName;

    /**
     * 作者
     */
    public String author;

    /**
     * 书简介
     */
    public String bookSummary;

    @Override
    public String toString() {
        return "RecommendBook{" +
                "srcBookId='" + srcBookId + '\'' +
                ", bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", author='" + author + '\'' +
                ", bookSummary='" + bookSummary + '\'' +
                '}';
    }
}
