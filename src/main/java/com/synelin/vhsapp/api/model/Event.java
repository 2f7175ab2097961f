/*
 * Gson-mapped event record that can convert itself into a VhsItem for display. toBaseItem copies
 * the title and id and builds a subtitle from the formatted date range. It also strips HTML from
 * the body and maps the first link and every image onto the item. isWithinDate tests a date string
 * against date_from and date_to through Helper timestamp conversion.
 */
package com.synelin.vhsapp.api.model;

import android.text.Html;

import com.google.gson.annotations.Expose;
import com.synelin.proximity.models.object.ObjectImageItem;
import com.synelin.proximity.utils.CalendarUtils;
import com.synelin.vhsapp.util.Helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Event {
    @Expose
    public Integer nid;

    @Expose
    public String self;

    @Expose
    public String language;

    @Expose
    public String title;

    @Expose
    public String promoter;

    @Expose
    public Boolean internal;

    @Expose
    public String body;

    @Expose
    public String location;

    @Expose
    public String location_vhs;

    @Expose
    public String date_from;

    @Expose
    public String date_to;

    @Expose
    public String date_time_information;

    @Expose
    public List<LinkType> links;

    @Expose
    public Map<String, Integer> languages;

    @Expose
    public List<NoticeType> notice;

    @Expose
    public List<ImageType> image;

    @Expose
    public List<AttachmentType> attachments;


    /**
     * Produces a formatted start, then " - " and a formatted end when both dates exist and differ
     * as strings. Any conversion or formatting failure is printed, and the text appended so far is
     * returned.
     */
    private String getDates() {
        StringBuilder bld = new StringBuilder("");

        try {
            Calendar calendar = Calendar.getInstance();
            if (date_from != null) {
                // Each date goes from string to timestamp to Helper.fmtDate text, then through
                // CalendarUtils with the default kind to get its display form.
                calendar.setTimeInMillis(Helper.convertDateStrToTimestamp(date_from));
                bld.append(
                        CalendarUtils.getFormattedDateFromString(
                                Helper.fmtDate.format(calendar.getTime()), CalendarUtils.KIND_DEFAULT));
            }

            if (date_to != null && date_from != null) {
                if (!date_to.equals(date_from)) {
                    bld.append(" - ");

                    calendar.setTimeInMillis(Helper.convertDateStrToTimestamp(date_to));
                    bld.append(
                            CalendarUtils.getFormattedDateFromString(
                                    Helper.fmtDate.format(calendar.getTime()), CalendarUtils.KIND_DEFAULT));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bld.toString();
    }


    public VhsItem toBaseItem(String keyphrase) {

        VhsItem ret = new VhsItem();
        ret.type = "custom";
        ret.title = title;
        ret.id = nid;

        String subTitle = getDates();
        // An empty range leaves the subtitle unset instead of storing an empty string.
        if (!subTitle.isEmpty()) {
            ret.subtitle = subTitle;
        }

        if (body != null) {
            ret.description = Html.fromHtml(body).toString();
        }

        if (location_vhs != null) {
            if (!location_vhs.isEmpty())
                ret.map_floor = location_vhs;
        }

        ret.date_start = date_from;
        ret.date_end = date_to;
        ret.time = date_time_information;

        // Only the first link becomes spec_url; any further links are ignored.
        if (links != null) {
            if (links.size() > 0)
                ret.spec_url = links.get(0).url;
        }

        // images is always a list here, empty when the event has no pictures, and each picture's
        // single URI fills all three sizes.
        ret.images = new ArrayList<>();
        if (image != null) {
            if (image.size() > 0) {
                for (ImageType imageType : image) {
                    ObjectImageItem img = new ObjectImageItem();
                    img.medium = imageType.uri;
                    img.thumb = imageType.uri;
                    img.large = imageType.uri;
                    ret.images.add(img);
                }
            }
        }


        return ret;
    }

    /**
     * True only when all three strings convert to positive timestamps and date lies between from
     * and to, both ends inclusive; any non-positive conversion gives false.
     */
    public boolean isWithinDate(String date) {
        long date_ts = Helper.convertStrToTimestamp(date);
        long date_from_ts = Helper.convertStrToTimestamp(date_from);
        long date_to_ts = Helper.convertStrToTimestamp(date_to);

        return date_ts > 0 && date_from_ts > 0 && date_to_ts > 0 &&
                date_ts >= date_from_ts && date_ts <= date_to_ts;
    }
}
