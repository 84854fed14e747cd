package com.belderix.iydcore.dao.share;

import com.belderix.iydtools.share.data.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * What one share offers: a payload per channel, with a subject and the book it is about.
 */
public class ShareContent {

    public List<ShareData> shareDataList = new ArrayList<ShareData>();
    public String subject;
    public String bookId;
    public int imageResId;

    public void add(ShareData data) {
        shareDataList.add(data);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
