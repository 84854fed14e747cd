package com.belderix.iydreader.reader;

/**
 * The reader's settings by name, as text.
 */
public class Properties extends java.util.Properties {

    public Properties() {
    }

    public Properties(java.util.Properties defaults) {
        // Copies the entries in, so later changes to defaults do not reach this one.
        putAll(defaults);
    }

    /** Stored as "#RRGGBB": the alpha is dropped. */
    public void setColor(String key, int color) {
        // 0x80FB9114 is stored as "#FB9114"; getColor reads it back as 0xFFFB9114.
        setProperty(key, String.format("#%06X", color & 0xFFFFFF));
    }

    public int getColor(String key, int def) {
        String value = getProperty(key);
        try {
            // The alpha is always set to 0xFF; a value that is not hex gives def.
            return value == null ? def : (0xFF000000 | Integer.parseInt(value.replace("#", ""), 16));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void setInt(String key, int value) {
        setProperty(key, String.valueOf(value));
    }

    public int getInt(String key, int def) {
        try {
            // Surrounding spaces are trimmed; a missing key gives def by way of its text.
            return Integer.parseInt(getProperty(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public void applyDefault(String key, String value) {
        // Only a missing key is set; an existing one, even empty, is kept.
        if (getProperty(key) == null) {
            setProperty(key, value);
        }
    }

    public void applyDefault(String key, int value) {
        applyDefault(key, String.valueOf(value));
    }
}
