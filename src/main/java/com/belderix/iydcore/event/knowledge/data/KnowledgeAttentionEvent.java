package com.belderix.iydcore.event.knowledge.data;

/** The first page of the knowledge the user follows. */
public class KnowledgeAttentionEvent extends KnowledgePageEvent {
}
