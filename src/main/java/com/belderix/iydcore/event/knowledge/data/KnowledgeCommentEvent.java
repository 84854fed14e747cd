package com.belderix.iydcore.event.knowledge.data;

import com.belderix.iydtools.app.LoadingCallback;

/** A knowledge comment result the knowledge list hands to its current tab. */
public class KnowledgeCommentEvent extends LoadingCallback {
}
