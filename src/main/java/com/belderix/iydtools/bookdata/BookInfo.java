/*
 * Holds a book's id, completion flag and chapters. The list starts empty so callers can add to it
 * directly.
 */
package com.belderix.iydtools.bookdata;

import java.util.ArrayList;
import java.util.List;

public class BookInfo {

    public String bookId;

    public List<ChapterInfo> chapters;

    public boolean isFinish;

    public BookInfo() {
        chapters = new ArrayList<ChapterInfo>();
    }

}
