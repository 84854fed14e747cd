package com.belderix.iydcore.event.open;

/**
 * Asks to open the notes list over the activity of class activityClass.
 */
public class OpenNoteEvent {

    public Class<?> activityClass;

    public OpenNoteEvent(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * Only a null class makes it invalid; any class, screen or not, passes.
     */
    public boolean isValid() {
        return activityClass != null;
    }
}
