package com.belderix.iydcore.event.knowledge.data;

/** The knowledge list switched to another tab and loads it anew. */
public class KnowledgeReloadEvent {
}
