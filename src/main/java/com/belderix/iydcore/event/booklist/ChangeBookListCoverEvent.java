package com.belderix.iydcore.event.booklist;

/** Changes the cover of book list bookListId. */
public class ChangeBookListCoverEvent {

    public Class<?> activityClass;
    public String data;
    /**
     * The constructor leaves this null; it must be assigned separately.
     */
    public String bookListId;

    public ChangeBookListCoverEvent(Class<?> activityClass, String data) {
        this.activityClass = activityClass;
        this.data = data;
    }
}
