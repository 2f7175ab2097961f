/*
 * Turns date strings into localized weekday and month names, looked up as string resources by a
 * built name, and reshapes dates into day.month form. Each method swallows failures and returns an
 * empty string.
 */
package com.synelin.proximity.utils;

import android.content.Context;

import com.torroro.framework.util.ResourceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * Date.getDay gives 0 for Sunday through 6 for Saturday, so the resource name looked up runs
     * from weekday_0 to weekday_6.
     */
    public static String getDay(Context context, String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date dateTime = null;
        try {
            dateTime = sdf.parse(date);
            return context.getString(ResourceUtils.getStringId("weekday_"+dateTime.getDay(), context));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }
    /**
     * Reparses with the caller's pattern and prints "dd.MM.", so the fifth of March becomes
     * "05.03."; the context is not used.
     */
    public static String getDayAndMonth(Context context, String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd.MM.");
        try {
            return sdf2.format(sdf.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Date.getMonth is zero-based, hence the +1, so January maps to month_long_1. Every occurrence
     * of formatS in dateS is replaced with that text.
     */
    public static String replaceLongMonth(Context context, Date date, String dateS, String formatS) {
        try {
            return dateS.replace(formatS, context.getString(ResourceUtils.getStringId("month_long_"+(date.getMonth()+1), context)));
        }
        catch (Exception e) {

        }
        return "";
    }

    public static String replaceShortMonth(Context context, Date date, String dateS, String formatS) {
        try {
            return dateS.replace(formatS, context.getString(ResourceUtils.getStringId("month_"+(date.getMonth()+1), context)));
        }
        catch (Exception e) {

        }
        return "";
    }
}
