package com.belderix.iydcore.event.knowledge.data;

/** The first page of a tab's list again, after a pull down. */
public class KnowledgeRefreshEvent extends KnowledgePageEvent {
}
