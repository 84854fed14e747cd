package com.belderix.iydcore.event.web.knowledge;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks whether knowledge item id is followed; the answer calls jsFunc on the page at url. */
public class KnowledgeAttentionStateEvent extends LoadingCallback {

    public String jsFunc;
    public String id;
    public String url;

    /**
     * Arguments go jsFunc, id, url in that order, matching KnowledgeRecommendStateEvent.
     */
    public KnowledgeAttentionStateEvent(String jsFunc, String id, String url) {
        this.jsFunc = jsFunc;
        this.id = id;
        this.url = url;
    }
}
