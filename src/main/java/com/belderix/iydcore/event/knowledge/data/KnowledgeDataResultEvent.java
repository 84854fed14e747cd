package com.belderix.iydcore.event.knowledge.data;

import com.belderix.iydtools.app.LoadingCallback;

/** The knowledge item id was changed (from says how, e.g. deleted on a page). */
public class KnowledgeDataResultEvent extends LoadingCallback {

    public String id;
    public String from;

    /**
     * from is a free-form string; no set of values is enforced here.
     */
    public KnowledgeDataResultEvent(String id, String from) {
        this.id = id;
        this.from = from;
    }
}
