package com.belderix.iydcore.event.knowledge.data;

import com.belderix.iydtools.app.LoadingCallback;

import org.json.JSONArray;

/** A page of a knowledge list the server answered: page (from 1) and its items (id, title). */
public class KnowledgePageEvent extends LoadingCallback {

    /**
     * page stays 0 and list stays null until the sender fills them.
     */
    public int page;
    public JSONArray list;
}
