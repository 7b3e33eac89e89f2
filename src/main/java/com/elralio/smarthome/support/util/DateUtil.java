/*
 * Turns epoch-millisecond timestamps into record display strings through three shared formatters,
 * each built once with the default locale and time zone.
 */
package com.elralio.smarthome.support.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    private final static SimpleDateFormat recordDateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private final static SimpleDateFormat recordTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Month and day followed by 24-hour time, with no year.
     */
    private final static SimpleDateFormat recordDateTimeFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());

    /**
     * Format.format(Object) boxes the long and reads it as milliseconds since the epoch.
     */
    public static String getRecordDateString(long millis) {
        return recordDateFormat.format(millis);
    }

    public static String getRecordTimeString(long millis) {
        return recordTimeFormat.format(millis);
    }

    public static String getRecordDateTimeString(long millis) {
        return recordDateTimeFormat.format(millis);
    }
}
