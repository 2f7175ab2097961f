/*
 * Converts timestamps between UTC and the device's default time zone, and renders dates as display
 * strings chosen by a kind key. Every method builds fresh SimpleDateFormat instances with the
 * default locale, so month names follow the device language and no formatter is shared between
 * calls. The KIND_* strings select the output pattern. Each formatting method checks only its own
 * subset of kinds and returns null for any other key, and a parse failure also returns null.
 */
package com.synelin.proximity.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

    /**
     * Kind keys are compared with equals, not identity. They are public and non-final, so
     * reassigning one changes which key every method matches.
     */
    public static String KIND_DEFAULT = "def";
    public static String KIND_NORMAL = "normal";
    public static String KIND_SHORT = "short";
    public static String KIND_DEBUG = "debug";

    public static String KIND_PROGRAM = "zz";

    public static String KIND_DAY = "d";
    public static String KIND_MONTH = "m";
    public static String KIND_YEAR = "y";
    public static String KIND_PROGRAM_PLAN = "z";
    public static String KIND_PROGRAM_PLAN_WITH_END_DOT = "zzz";

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string as UTC, then reuses the same formatter, switched to
     * the default zone, to print that instant locally. For example, 12:00:00 UTC prints as
     * 14:00:00 in a UTC+2 zone. Returns null when the text does not parse.
     */
    public static String convertUTCTimeToLocal(String timeToConvert) {

        SimpleDateFormat formatterUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatterUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date value = formatterUTC.parse(timeToConvert);

            // The zone must change only after parsing; switching it earlier would read the input
            // as local time and print it unchanged.
            formatterUTC.setTimeZone(TimeZone.getDefault());
            return formatterUTC.format(value);
        }

        catch (ParseException e) {
            e.printStackTrace();
            Log.d("lol", "pppparseEX");
            return null;
        }
    }

    /**
     * Prints the instant in UTC using the same pattern that convertUTCTimeToLocal reads, so its
     * output can be passed straight back there.
     */
    public static String convertLocalTimeToUTC(Date timeToConvert) {
        SimpleDateFormat formatterUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        formatterUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatterUTC.format(timeToConvert);
    }

    /**
     * Picks a pattern from the kind and formats the calendar's instant in the default zone. For
     * 14:30 on the fifth of March, KIND_PROGRAM_PLAN gives "05.03", KIND_PROGRAM_PLAN_WITH_END_DOT
     * gives "05.03." and KIND_SHORT gives "14.30". KIND_PROGRAM is not handled here and yields
     * null, and kindOfFormat must be non-null.
     */
    public static String getFormattedDate(Calendar now, String kindOfFormat) {
        SimpleDateFormat dateFormat = null;
        if (kindOfFormat.equals(KIND_DAY)) {
            dateFormat = new SimpleDateFormat("MMM d, HH:mm", Locale.getDefault());
        } else if (kindOfFormat.equals(KIND_MONTH)) {
            dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
        } else if (kindOfFormat.equals(KIND_YEAR)) {
            dateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        } else if (kindOfFormat.equals(KIND_PROGRAM_PLAN)) {
            dateFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());
        } else if (kindOfFormat.equals(KIND_PROGRAM_PLAN_WITH_END_DOT)) {
            dateFormat = new SimpleDateFormat("dd.MM.", Locale.getDefault());
        } else if (kindOfFormat.equals(KIND_DEFAULT)) {
            dateFormat = new SimpleDateFormat("yyyy.MM.dd. HH:mm", Locale.getDefault());
        } else if (kindOfFormat.equals(KIND_NORMAL)) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        } else if (kindOfFormat.equals(KIND_SHORT)) {
            dateFormat = new SimpleDateFormat("HH.mm", Locale.getDefault());
        } else if (kindOfFormat.equals(KIND_DEBUG)){
            dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());
        }

        if (dateFormat != null) {
            return dateFormat.format(now.getTime());
        }
        return null;
    }

    /**
     * Reads a date-only "yyyy-MM-dd" string in the default zone, so the parsed time is midnight
     * and KIND_DAY prints 00:00. KIND_DEFAULT here means "dd. MMMM yyyy", not the pattern used by
     * getFormattedDate.
     */
    public static String getFormattedDateFromString(String dateString, String kind) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date;

        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        SimpleDateFormat dateFormat = null;
        if (kind.equals(KIND_DAY)) {
            dateFormat = new SimpleDateFormat("MMM d, HH:mm", Locale.getDefault());
        } else if (kind.equals(KIND_MONTH)) {
            dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
        } else if (kind.equals(KIND_YEAR)) {
            dateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        } else if (kind.equals(KIND_DEFAULT)) {
            dateFormat = new SimpleDateFormat("dd. MMMM yyyy", Locale.getDefault());
        }

        if (dateFormat != null) {
            return dateFormat.format(date);
        }
        return null;
    }

    /**
     * Reads a full "yyyy-MM-dd HH:mm:ss" stamp interpreted in the default zone rather than UTC.
     * Unlike getFormattedDateFromString, it also accepts KIND_PROGRAM, which gives the day, short
     * month and dotted time.
     */
    public static String getFormattedDateFromStandardString(String dateString, String kind) {

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date;

        try {
            date = inputFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

        SimpleDateFormat dateFormat = null;
        if (kind.equals(KIND_DAY)) {
            dateFormat = new SimpleDateFormat("MMM d, HH:mm", Locale.getDefault());
        } else if (kind.equals(KIND_MONTH)) {
            dateFormat = new SimpleDateFormat("MMM d", Locale.getDefault());
        } else if (kind.equals(KIND_YEAR)) {
            dateFormat = new SimpleDateFormat("MMM", Locale.getDefault());
        } else if (kind.equals(KIND_DEFAULT)) {
            dateFormat = new SimpleDateFormat("dd. MMMM yyyy", Locale.getDefault());
        } else if (kind.equals(KIND_PROGRAM)) {
            dateFormat = new SimpleDateFormat("dd. MMM HH.mm", Locale.getDefault());
        }

        if (dateFormat != null) {
            return dateFormat.format(date);
        }
        return null;
    }


}
