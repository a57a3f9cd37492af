// Stand-in for the outside tormeria framework library: only the members this program calls.
package com.tormeria.framework.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Date formatting. */
public final class DateTimeUtil {

    private DateTimeUtil() {
    }

    public static String formatTime(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
