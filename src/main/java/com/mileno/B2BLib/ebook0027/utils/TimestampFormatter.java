/*
 * Formats Joda-Time instants as date and time text down to milliseconds, using one shared
 * immutable formatter.
 */
package com.mileno.B2BLib.ebook0027.utils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class TimestampFormatter {
    private static final DateTimeFormatter formatter;

    static {
        formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static String format(DateTime instant) {
        return formatter.print(instant);
    }

    public static String formatNow() {
        // Uses the current instant in the default time zone.
        return format(new DateTime());
    }
}
