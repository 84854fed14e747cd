package com.belderix.iydcore.event.shelf;

/**
 * Takes the book with the file at path off the shelf; deleteFile also deletes the file.
 */
public class DeleteBookEvent {

    public String path;
    /**
     * When false, only the shelf entry goes and the file at path stays.
     */
    public boolean deleteFile;
    public Class<?> cls;

    public DeleteBookEvent(String path, boolean deleteFile, Class<?> cls) {
        this.path = path;
        this.deleteFile = deleteFile;
        this.cls = cls;
    }
}
