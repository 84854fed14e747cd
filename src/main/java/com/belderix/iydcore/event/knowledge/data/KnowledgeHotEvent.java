package com.belderix.iydcore.event.knowledge.data;

/** The first page of the hot knowledge. */
public class KnowledgeHotEvent extends KnowledgePageEvent {
}
