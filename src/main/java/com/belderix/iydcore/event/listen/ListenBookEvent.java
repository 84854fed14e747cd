package com.belderix.iydcore.event.listen;

/**
 * Tells the listening panel what happened: "updatetimer" or "listenover".
 */
public class ListenBookEvent {

    public String action;

    /**
     * action is stored unchecked; a string outside the two listed is not rejected.
     */
    public ListenBookEvent(String action) {
        this.action = action;
    }
}
