package com.belderix.iydcore.event.web.knowledge;

import com.belderix.iydtools.app.LoadingCallback;

/** Asks whether knowledge item id is recommended; the answer calls jsFunc on the page at url. */
public class KnowledgeRecommendStateEvent extends LoadingCallback {

    public String jsFunc;
    public String id;
    public String url;

    /**
     * Same shape and argument order as KnowledgeAttentionStateEvent; only the question differs.
     */
    public KnowledgeRecommendStateEvent(String jsFunc, String id, String url) {
        this.jsFunc = jsFunc;
        this.id = id;
        this.url = url;
    }
}
