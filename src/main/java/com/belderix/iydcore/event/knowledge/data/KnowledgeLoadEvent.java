package com.belderix.iydcore.event.knowledge.data;

/** The next page of a tab's list, after a pull up. */
public class KnowledgeLoadEvent extends KnowledgePageEvent {
}
