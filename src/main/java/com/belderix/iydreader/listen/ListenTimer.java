package com.belderix.iydreader.listen;

/**
 * The listening timer: the seconds left before listening stops, 0 when no timer runs.
 */
public class ListenTimer {

    public static int timerRemaining = 0;

    /** 75 gives "01:15". */
    public static String formatTime(int seconds) {
        // Minutes are not capped at 59: 3725 seconds gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
