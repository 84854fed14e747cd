package com.belderix.iydcore.dao.share;

import com.belderix.iydtools.share.data.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * What one share offers: a payload per channel, with a subject and the book it is about.
 */
public class ShareContent {

    /**
     * Never null from construction. add appends, so the order of adding is kept and the same
     * ShareData may appear twice.
     */
    public List<ShareData> shareDataList = new ArrayList<ShareData>();
    public String subject;
    public String bookId;
    public String id;
    public String actionId;
    public String statisticsAction;
    /**
     * Stays 0 until set.
     */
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

    public void setId(String id) {
        this.id = id;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setStatisticsAction(String statisticsAction) {
        this.statisticsAction = statisticsAction;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
