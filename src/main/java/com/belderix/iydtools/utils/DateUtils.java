package com.belderix.iydtools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for display.
 */
public class DateUtils {

    /** "2024-05-01" shown as "2024年05月01日"; text that isn't such a date comes back as it is. */
    public static String formatDate(String date) {
        // Parsing is lenient, so "2024-13-01" rolls over to 2025年01月01日.
        try {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        // In the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** Whether the two times (ms) fall on the same local day. */
    public static boolean isSameDate(long time1, Long time2) {
        // time2 is a boxed Long, so passing null throws on unboxing. The comparison uses the local
        // time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return format.format(new Date(time1)).equals(format.format(new Date(time2)));
    }
}
