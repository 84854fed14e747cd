package com.belderix.iydcore.event.knowledge.data;

/** The first page of the latest knowledge. */
public class KnowledgeListEvent extends KnowledgePageEvent {
}
