package com.belderix.iydcore.event.knowledge.data;

import com.belderix.iydtools.app.LoadingCallback;

/** A page hands over a knowledge list (JSON data). */
public class KnowledgeListResultEvent extends LoadingCallback {

    public String data;

    /**
     * data is the raw JSON text; it is not parsed or checked here.
     */
    public KnowledgeListResultEvent(String data) {
        this.data = data;
    }
}
