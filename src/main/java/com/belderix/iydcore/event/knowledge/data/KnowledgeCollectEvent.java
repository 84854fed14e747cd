package com.belderix.iydcore.event.knowledge.data;

import com.belderix.iydtools.app.LoadingCallback;

/** A knowledge collect result the knowledge list hands to its current tab. */
public class KnowledgeCollectEvent extends LoadingCallback {
}
