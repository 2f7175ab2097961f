/*
 * Groups one ShowDescription with all its scheduled Show instances and answers which instances
 * fall on a given day. getShowsForDate and hasShowsForDate build a start-of-day and end-of-day
 * window from the first ten characters of a date and test each instance's timestamp against it.
 * getTags needs currentDate set first. It then lists that day's start times as sorted, unique hour
 * and minute strings.
 */
package com.synelin.vhsapp.api.model;

import android.util.Log;

import com.synelin.proximity.common.ITags;
import com.synelin.vhsapp.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ShowData implements ITags {
    public static final String TAG = ShowData.class.getSimpleName();

    public ShowDescription description;
    public List<Show> showInstances = new ArrayList<>();
    public String currentDate = null;

    private static final String SAMPLE_DATE = "2017-09-12";

    /**
     * Without currentDate the result is an empty list, never null.
     */
    @Override
    public List<String> getTags() {
        // LinkedHashSet drops repeated times while keeping sorted order, so two shows at the same
        // minute give one tag.
        Set<String> tags = new LinkedHashSet<>();
        if (currentDate != null) {
            List<Show> shows = getShowsForDate(currentDate);
            // Sorts ascending by timestamp; only the fresh list from getShowsForDate is reordered,
            // not showInstances.
            Collections.sort(shows, new Comparator<Show>() {
                @Override
                public int compare(Show o1, Show o2) {
                    try {
                        if (o1.getTimestamp() < o2.getTimestamp()) return -1;
                        if (o1.getTimestamp() > o2.getTimestamp()) return 1;
                    } catch (Exception e) { }
                    return 0;
                }
            });
            Calendar calendar = Calendar.getInstance();
            Log.d(TAG, "--- shows: " + shows.size());
            for (Show show : shows) {
                calendar.setTimeInMillis(show.getTimestamp());
                String time = Helper.padString(calendar.get(Calendar.HOUR_OF_DAY), 2)
                        .concat(":")
                        .concat(Helper.padString(calendar.get(Calendar.MINUTE), 2));
                tags.add(time);
                Log.d(TAG, "+ " + time);
            }
        }
        List<String> ret = new ArrayList<>();
        ret.addAll(tags);
        return ret;
    }

    public List<Show> getShowsForDate(String date) {
        // Only the first ten characters are kept, so "2017-09-12 19:30:00" becomes "2017-09-12"; a
        // shorter string throws StringIndexOutOfBoundsException.
        date = date.substring(0, 10);

        // Both bounds are inclusive, covering the day from 00:00:00 through 23:59:59.
        long date_from_ts = Helper.convertStrToTimestamp(date + " 00:00:00");
        long date_to_ts = Helper.convertStrToTimestamp(date + " 23:59:59");
        List<Show> ret = new ArrayList<>();

        for (Show show : showInstances) {
            long showDateTimeStamp = show.getTimestamp();

            if (showDateTimeStamp >= date_from_ts && showDateTimeStamp <= date_to_ts) {
                ret.add(show);
            }
        }
        return ret;
    }

    /**
     * Same window test as getShowsForDate, but it stops at the first matching instance without
     * building a list.
     */
    public boolean hasShowsForDate(String date) {
        date = date.substring(0, 10);

        long date_from_ts = Helper.convertStrToTimestamp(date + " 00:00:00");
        long date_to_ts = Helper.convertStrToTimestamp(date + " 23:59:59");

        for (Show show : showInstances) {
            long showDateTimeStamp = show.getTimestamp();

            if (showDateTimeStamp >= date_from_ts && showDateTimeStamp <= date_to_ts) {
                return true;
            }
        }
        return false;
    }
}
