package com.belderix.iydcore.event.web.knowledge;

import com.belderix.iydtools.app.LoadingCallback;

/** Recommends the knowledge item at url. */
public class RecommendKnowledgeEvent extends LoadingCallback {

    public String url;

    /**
     * The item is named only by its url, not by an id.
     */
    public RecommendKnowledgeEvent(String url) {
        this.url = url;
    }
}
