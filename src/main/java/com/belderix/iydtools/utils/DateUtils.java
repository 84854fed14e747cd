package com.belderix.iydtools.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates for display.
 */
public class DateUtils {

    /** "2024-05-01" shown as "2024年05月01日"; text that isn't such a date comes back as it is. */
    public static String formatDate(String date) {
        try {
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
                    .format(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
