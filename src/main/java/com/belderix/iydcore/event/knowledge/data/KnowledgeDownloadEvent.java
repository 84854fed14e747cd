package com.belderix.iydcore.event.knowledge.data;

import com.belderix.iydcore.dao.bookcity.knowledge.KnowledgeItem;
import com.belderix.iydtools.app.IydBaseActivity;

/** Downloads knowledge item item; status 0 asked, 1 progress (downloaded of total bytes), 2 done, 3 failed. */
public class KnowledgeDownloadEvent {

    public KnowledgeItem item;
    public int status;
    public Class<?> activityClass;
    public String from;
    public IydBaseActivity activity;
    /**
     * downloaded and total are set apart from the constructor and start at 0; 512 of 2048 bytes
     * gives 25%.
     */
    public long downloaded;
    public long total;

    public KnowledgeDownloadEvent(KnowledgeItem item, int status, Class<?> activityClass, String from, IydBaseActivity activity) {
        this.item = item;
        this.status = status;
        this.activityClass = activityClass;
        this.from = from;
        this.activity = activity;
    }

    public int getStatus() {
        return status;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /**
     * total can still be 0, so check it before dividing by it.
     */
    public long getTotal() {
        return total;
    }
}
