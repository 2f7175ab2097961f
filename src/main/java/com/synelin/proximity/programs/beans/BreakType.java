/*
 * Holds one break in the program list and tells the sticky-header adapter how to lay it out and
 * where it sorts. Fields are plain values filled through setters or the four-argument constructor,
 * and BreakBinder later shows the time and title. compareTo ranks the row by its date_start string
 * against any of the list's bean types, so breaks, sessions, headers and free items interleave by
 * their start values.
 */
package com.synelin.proximity.programs.beans;

import com.synelin.proximity.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class BreakType extends DataBean {
    private int id;
    private String date_start;
    private String duration;
    private String time;
    private String title;

    public BreakType() {
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Leaves time null, so callers that want a time shown must call setTime afterwards.
     */
    public BreakType(int id, String date_start, String duration, String title) {
        this.id = id;
        this.date_start = date_start;
        this.duration = duration;
        this.title = title;
    }

    private boolean shouldSticky;

    public void setShouldSticky(boolean shouldSticky) {
        this.shouldSticky = shouldSticky;
    }

    /**
     * Comparison is lexicographic on the date_start strings, which matches chronological order
     * only when both sides use the same fixed-width, largest-unit-first format, such as the
     * "yyyy-MM-dd HH:mm:ss" pattern DateBinder parses. This object's date_start must be non-null,
     * or compareTo throws NullPointerException.
     */
    @Override
    public int compareTo(DataBean dataBean) {
        if (dataBean instanceof GreenType)
            return date_start.compareTo(((GreenType) dataBean).getDate_start());
        if (dataBean instanceof GreenHeaderType)
            return date_start.compareTo(((GreenHeaderType) dataBean).getDate_start());
        if (dataBean instanceof SessionHeaderType)
            return date_start.compareTo(((SessionHeaderType) dataBean).getDate_start());
        if (dataBean instanceof SessionType)
            return date_start.compareTo(((SessionType) dataBean).getDate_start());
        if (dataBean instanceof DateType)
            return date_start.compareTo(((DateType) dataBean).getDate_start());
        if (dataBean instanceof SimpleProgramHeaderType)
            return date_start.compareTo(((SimpleProgramHeaderType) dataBean).getDate_start());
        if (dataBean instanceof FreeItemType)
            return date_start.compareTo(((FreeItemType) dataBean).getDate_start());
        if (dataBean instanceof BreakType)
            return date_start.compareTo(((BreakType) dataBean).getDate_start());
        return date_start.compareTo(((BreakType) dataBean).date_start);
    }


    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.pp_date_detail;
    }

    /**
     * Returns true regardless of the shouldSticky field, so every break row is treated as sticky.
     */
    @Override
    public boolean shouldSticky() {
        return true;
    }

}
