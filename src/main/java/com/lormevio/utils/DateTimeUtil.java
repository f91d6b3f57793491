/*
 * Static date helpers over SimpleDateFormat with the China locale. A new formatter is created on
 * every call, so no formatter is shared between threads.
 */
package com.lormevio.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateTimeUtil {

    private DateTimeUtil() {
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String getCurrentTime(String pattern) {
        return formatDate(new Date(), pattern);
    }

    /** end less start in milliseconds, both read with pattern; 0 when either cannot be read. */
    public static long betweenDays(String pattern, String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        try {
            // The result is negative when end is before start. A parse failure also gives 0, which
            // looks the same as two equal times. Two dates a day apart usually give 86400000.
            return format.parse(end).getTime() - format.parse(start).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}
