package com.belderix.iydtools.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the steps of the app's start (Entry_*, Exit_*) for the user; report writes them to the
 * log and starts a new record.
 */
public class ActionLogger {

    /**
     * The list is also the lock; every access synchronises on it.
     */
    private static final List<String> steps = new ArrayList<String>();
    private static String userId;

    /**
     * Only empties the steps; userId is kept.
     */
    public static void init(Context context) {
        synchronized (steps) {
            steps.clear();
        }
    }

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void logEvent(Context context, String step) {
        synchronized (steps) {
            steps.add(step);
        }
    }

    /**
     * Stored as one entry: the step, a space, then the detail.
     */
    public static void logEvent(Context context, String step, String detail) {
        logEvent(context, step + " " + detail);
    }

    public static void log(Context context, String step) {
        logEvent(context, step);
    }

    /**
     * The list stays as it is after logging; only init empties it.
     */
    public static void report(Context context) {
        synchronized (steps) {
            IydLog.i("ActionLogger", userId + " " + steps);
        }
    }

    /**
     * Returns a copy, so callers can neither change the record nor race with logEvent.
     */
    public static List<String> getSteps() {
        synchronized (steps) {
            return new ArrayList<String>(steps);
        }
    }
}
