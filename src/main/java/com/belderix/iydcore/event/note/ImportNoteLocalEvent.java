package com.belderix.iydcore.event.note;

import com.belderix.iydtools.app.LoadingCallback;

/**
 * Exports the notes of the book (row id) to a .txt file; an empty path means the default one
 * under the app's notebook folder.
 */
public class ImportNoteLocalEvent extends LoadingCallback {

    public String path;
    public String content;
    public long id;

    /**
     * All three values are stored as given; an empty path is not replaced here.
     */
    public ImportNoteLocalEvent(String path, String content, long id) {
        this.path = path;
        this.content = content;
        this.id = id;
    }
}
