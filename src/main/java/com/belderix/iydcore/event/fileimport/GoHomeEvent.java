package com.belderix.iydcore.event.fileimport;

/**
 * Asks to go back to the main screen from an import screen.
 */
public class GoHomeEvent {

    public Class<?> cls;
    public int index;

    /**
     * cls names the asking screen; index is stored with no range check.
     */
    public GoHomeEvent(Class<?> cls, int index) {
        this.cls = cls;
        this.index = index;
    }
}
