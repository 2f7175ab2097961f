/*
 * Formats and parses UTC timestamps in two ISO 8601 shapes, to the minute or to the second, each
 * ending in a literal Z.
 */
package com.mirivex.indoor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers: ISO 8601 timestamps in UTC, as the webservice stores them.
 */
class Utils {

    private static final String ISO8601_MINUTES = "yyyy-MM-dd'T'HH:mm'Z'";
    private static final String ISO8601_SECONDS = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat format(String pattern) {
        // A new formatter is built on each call, since SimpleDateFormat instances must not be
        // shared across threads. Locale.US keeps the digits ASCII whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String getIso8601UTCDateString(Date date) {
        return format(ISO8601_MINUTES).format(date);
    }

    static String getIso8601UTCDateStringWithSeconds(Date date) {
        return format(ISO8601_SECONDS).format(date);
    }

    /**
     * Parses a UTC timestamp with or without seconds.
     */
    static Date getDateFromIso8601UTCString(String date) throws ParseException {
        try {
            // A string without seconds fails this pattern and is read with the minutes pattern; if
            // that also fails, its ParseException reaches the caller.
            return format(ISO8601_SECONDS).parse(date);
        } catch (ParseException e) {
            return format(ISO8601_MINUTES).parse(date);
        }
    }
}
