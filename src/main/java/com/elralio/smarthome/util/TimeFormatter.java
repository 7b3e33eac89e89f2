/*
 * Formats millisecond timestamps as a date (yyyy/MM/dd), a 24-hour time (HH:mm) or month/day with
 * time. The formats use the default locale and time zone as they were when the class loaded.
 */
package com.elralio.smarthome.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormatter {
    private static final SimpleDateFormat dateFormat;
    private static final SimpleDateFormat timeFormat;
    private static final SimpleDateFormat dateTimeFormat;

    static {
        dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dateTimeFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
    }

    public static String formatDate(long timestamp) {
        // format(Object) takes the boxed long as a Number and treats it as milliseconds since the
        // epoch.
        return dateFormat.format(timestamp);
    }

    public static String formatDateTime(long timestamp) {
        return dateTimeFormat.format(timestamp);
    }

    public static String formatTime(long timestamp) {
        return timeFormat.format(timestamp);
    }
}
