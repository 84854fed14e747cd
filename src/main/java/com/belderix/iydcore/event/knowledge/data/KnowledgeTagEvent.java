package com.belderix.iydcore.event.knowledge.data;

import com.belderix.iydtools.app.LoadingCallback;

/** A knowledge tag result the knowledge list hands to its current tab. */
public class KnowledgeTagEvent extends LoadingCallback {
}
