package com.belderix.iydtools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference store. IydBaseApplication opens it at start.
 */
public class PrefUtils {

    /**
     * Null until init runs; until then every method here throws NullPointerException.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("iydtools", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public static String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, and the new value can be read at once.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /** Reads a value of the default's type; a null default reads a string. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T def) {
        if (!prefs.contains(key)) {
            return def;
        }
        // The read follows def's type, and a key stored as another type makes SharedPreferences
        // throw ClassCastException, e.g. get("n", 0L) on an int.
        Object value;
        if (def instanceof Boolean) {
            value = prefs.getBoolean(key, (Boolean) def);
        } else if (def instanceof Integer) {
            value = prefs.getInt(key, (Integer) def);
        } else if (def instanceof Long) {
            value = prefs.getLong(key, (Long) def);
        } else if (def instanceof Float) {
            value = prefs.getFloat(key, (Float) def);
        } else {
            // A null def, or a String one, reads a string; a def of any other class, say a Double,
            // fails its cast to String.
            value = prefs.getString(key, (String) def);
        }
        return (T) value;
    }

    /** Stores a value by its type. */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other value is stored as its toString(), so it can only be read back with a
            // String default. Null removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
