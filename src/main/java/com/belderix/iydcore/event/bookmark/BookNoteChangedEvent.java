package com.belderix.iydcore.event.bookmark;

/**
 * Tells that notes or bookmarks (type, as in BOOKMARK.TYPE) were changed from the screen of class
 * senderClass.
 */
public class BookNoteChangedEvent {

    public Class<?> senderClass;
    /**
     * A byte, so the BOOKMARK.TYPE value passed must fit in one.
     */
    public byte type;

    public BookNoteChangedEvent(Class<?> senderClass, byte type) {
        this.senderClass = senderClass;
        this.type = type;
    }
}
