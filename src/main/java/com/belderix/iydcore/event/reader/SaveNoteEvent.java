package com.belderix.iydcore.event.reader;

/**
 * Saves a note (type 2) like SaveBookmarkEvent, and asks for its new row id back in a
 * BookmarkSavedEvent carrying the same requestTag.
 */
public class SaveNoteEvent extends SaveBookmarkEvent {

    private String requestTag;

    public SaveNoteEvent(String requestTag) {
        this.requestTag = requestTag;
        // type is set to 2 after the inherited no-arg constructor left it 0.
        type = 2;
    }

    public String getRequestTag() {
        return requestTag;
    }
}
