/*
 * Gson-mapped holder for a list of events found under objects.events, each of which converts
 * itself into a VhsItem. TodayEventType stores dates as day-month-year strings. getDateStart and
 * getDateEnd rewrite them as year-month-day through two shared formats. toBaseItem fills the
 * item's id, title, subtitle, dates, time and images, and catches failures so a bad record still
 * yields a partial item.
 */
package com.synelin.vhsapp.api.model;

import com.google.gson.annotations.Expose;
import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.vhsapp.util.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TodayEventHolderType {
    /**
     * Image URIs already split into thumb, medium and large, copied one to one into
     * ObjectImageItem.
     */
    public static class TodayImageType {
        @Expose
        public String thumb;

        @Expose
        public String medium;

        @Expose
        public String large;
    }

    public static class TodayEventType {
        @Expose
        public String id;

        @Expose
        public String title;

        @Expose
        public String subtitle;

        @Expose
        public String date_start;

        @Expose
        public String date_end;

        @Expose
        public String time;

        @Expose
        public List<TodayImageType> images = new ArrayList<>();
        /**
         * Pattern dd-MM-yyyy reads "12-09-2017", and yyyy-MM-dd writes it back as "2017-09-12".
         */
        private static SimpleDateFormat srcDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        private static SimpleDateFormat targetDateFmt = new SimpleDateFormat("yyyy-MM-dd");

        /**
         * Returns null when date_start is null or cannot be parsed; the parse error is printed.
         */
        public String getDateStart() {
            if (date_start != null) {
                try {
                    Date date = srcDateFormat.parse(date_start);
                    return targetDateFmt.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public String getDateEnd() {
            if (date_end != null) {
                try {
                    Date date = srcDateFormat.parse(date_end);
                    return targetDateFmt.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * The start is widened to 00:00:00 and the end to 23:59:59 so both end days count; any
         * non-positive conversion result gives false.
         */
        public boolean isWithinDate(String date) {
            long date_ts = Helper.convertDateStrToTimestamp(date);
            long date_from_ts = Helper.convertDateStrToTimestamp(date_start + " 00:00:00");
            long date_to_ts = Helper.convertDateStrToTimestamp(date_end + " 23:59:59");

            return date_ts > 0 && date_from_ts > 0 && date_to_ts > 0 &&
                    date_ts >= date_from_ts && date_ts <= date_to_ts;
        }

        /**
         * Joins start and end with " - " when both exist and differ, otherwise gives just the
         * start or an empty string.
         */
        private String getDates() {
            StringBuilder bld = new StringBuilder("");

            if (date_start != null) {
                bld.append(date_start);
            }

            if (date_end != null && date_start != null) {
                if (!date_start.equals(date_end)) {
                    bld.append(" - ");
                    bld.append(date_end);
                }
            }

            return bld.toString();
        }

        public VhsItem toBaseItem(String keyphrase) {

            VhsItem ret = null;
            try {
                ret = new VhsItem();

                try {
                    // A non-numeric id is printed and leaves ret.id unset instead of dropping the
                    // event.
                    ret.id = Integer.valueOf(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ret.type = "events";
                ret.title = title;

                getDates();
                ret.subtitle = subtitle;
                ret.map_floor = "event_location";
                // Both dates are passed on in year-month-day form, and either is null when its
                // source string is missing or unparsable.
                ret.date_start = getDateStart();
                ret.date_end = getDateEnd();
                ret.time = time;

                // images is always a list here, empty when the event has none.
                ret.images = new ArrayList<>();
                if (images != null) {
                    if (images.size() > 0) {
                        for (TodayImageType imageType : images) {
                            ObjectImageItem img = new ObjectImageItem();

                            img.medium = imageType.medium;
                            img.thumb = imageType.thumb;
                            img.large = imageType.large;

                            ret.images.add(img);
                        }
                    }
                }
            } catch (Exception e) {
                // If a later step throws, the partly filled item is still returned; ret is null
                // only if creating the VhsItem itself fails.
                e.printStackTrace();
            }

            return ret;
        }
    }

    public static class TodayEventDetailsType {
        @Expose
        public List<TodayEventType> events;
    }

    @Expose
    public TodayEventDetailsType objects;
}
