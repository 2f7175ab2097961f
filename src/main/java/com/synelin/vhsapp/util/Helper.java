package com.synelin.vhsapp.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the VHS content. Timestamps are in milliseconds, 0 when the string can't be read.
 */
public class Helper {

    /** The day as the date pickers and the data adapters pass it (and CalendarUtils reads it). */
    public static final SimpleDateFormat fmtDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Order does not decide the result: the whole-string check below rejects a pattern that
     * matches only a prefix.
     */
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    // the today-events give their days as dd-MM-yyyy
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy"};

    /**
     * "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" to a timestamp.
     */
    public static long convertStrToTimestamp(String str) {
        return parse(str, FORMATS);
    }

    /**
     * Like {@link #convertStrToTimestamp(String)}, and also day first: "dd-MM-yyyy HH:mm:ss" or "dd-MM-yyyy".
     */
    public static long convertDateStrToTimestamp(String str) {
        return parse(str, DATE_FORMATS);
    }

    /**
     * The number with leading zeros to the length, e.g. (7, 2) to "07".
     */
    public static String padString(int value, int length) {
        // Longer numbers are not cut: (123, 2) stays "123".
        StringBuilder bld = new StringBuilder(String.valueOf(value));
        while (bld.length() < length) {
            bld.insert(0, '0');
        }
        return bld.toString();
    }

    private static long parse(String str, String[] formats) {
        // Null, empty and unreadable strings all give 0.
        if (str == null)
            return 0;

        String s = str.trim();
        for (String format : formats) {
            // A new formatter per pattern, since a SimpleDateFormat keeps state while it parses.
            SimpleDateFormat fmt = new SimpleDateFormat(format, Locale.US);
            // Strict parsing, so "2020-02-30" is rejected instead of rolling over to March 1.
            fmt.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = fmt.parse(s, pos);
            // The whole trimmed string must be read. "2020-01-05 10:00" fails the first pattern,
            // and the second stops at index 10 of 16, so the result is 0.
            if (date != null && pos.getIndex() == s.length())
                return date.getTime();
        }
        return 0;
    }
}
