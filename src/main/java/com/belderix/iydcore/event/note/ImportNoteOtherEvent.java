package com.belderix.iydcore.event.note;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Asks for the notes of the book (row id) as text to share; the answer carries it in content.
 */
public class ImportNoteOtherEvent extends LoadingCallback {

    public long id;
    public String content;

    /**
     * content stays null here; the answer is expected to fill it.
     */
    public ImportNoteOtherEvent(long id) {
        this.id = id;
    }
}
