package com.belderix.iydcore.event.knowledge.data;

/** The first page of the knowledge the user keeps. */
public class KnowledgeSaveEvent extends KnowledgePageEvent {
}
