/*
 * Holds one program row for the sticky-header list: id, title, start-date and time strings,
 * location, an integer duration parsed from a string, the BaseItem it represents, the hosting
 * Fragment, and favourite and swipe-to-delete flags. SimpleProgramHeaderItemBinder reads these to
 * fill the simple_program_item layout and uses the fragment to decide on deletion and carry it
 * out. The bean sorts against the other beans in this package by its date_start string.
 */
package com.synelin.proximity.programs.beans;

import android.support.v4.app.Fragment;

import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class SimpleProgramHeaderType extends DataBean {
    private int id;
    private String date_start;
    private String time;
    private String title;
    /**
     * The item whose id and type key the favourite; the binder rewrites its type and parentID.
     */
    private BaseItem program;
    /**
     * Must be a FavoriteProgramsFragment for the binder's delete path, which casts it.
     */
    private Fragment fragment;
    private boolean isFavourite;
    private int duration;
    private String location;
    private boolean swipeToDeleteEnabled = false;

    /**
     * Leaves date_start null until setDate_start is called; until then, compareTo reports this
     * bean as equal to everything.
     */
    public SimpleProgramHeaderType(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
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

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;

    }

    public BaseItem getProgram() {
        return program;
    }

    public void setProgram(BaseItem program) {
        this.program = program;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Parses with Integer.valueOf: "45" stores 45, while "45 min", an empty string or null throws
     * inside the try and leaves the previous value, which is 0 if nothing was ever set.
     */
    public void setDuration(String durationString) {
        try {
            duration = Integer.valueOf(durationString);
        } catch (Exception e) {

        }
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isSwipeToDeleteEnabled() {
        return swipeToDeleteEnabled;
    }

    public void setSwipeToDeleteEnabled(boolean swipeToDeleteEnabled) {
        this.swipeToDeleteEnabled = swipeToDeleteEnabled;
    }

    @Override
    public int compareTo(DataBean bi) {
        // Any exception, such as a null date_start on either side, ends in returning 0, so such
        // beans count as equal to whatever they are compared with.
        try {
            if (bi instanceof GreenType) {
                return this.date_start.compareTo(((GreenType) bi).getDate_start());
            } else if (bi instanceof GreenHeaderType) {
                return this.date_start.compareTo(((GreenHeaderType) bi).getDate_start());
            } else if (bi instanceof SessionHeaderType) {
                return this.date_start.compareTo(((SessionHeaderType) bi).getDate_start());
            } else if (bi instanceof SessionType) {
                return this.date_start.compareTo(((SessionType) bi).getDate_start());
            } else if (bi instanceof DateType) {
                return this.date_start.compareTo(((DateType) bi).getDate_start());
            } else if (bi instanceof SimpleProgramHeaderType) {
                return this.date_start.compareTo(((SimpleProgramHeaderType) bi).getDate_start());
            } else if (bi instanceof FreeItemType) {
                return this.date_start.compareTo(((FreeItemType) bi).getDate_start());
            } else if (bi instanceof BreakType) {
                return this.date_start.compareTo(((BreakType) bi).getDate_start());
            } else
                return this.date_start.compareTo(((SimpleProgramHeaderType) bi).date_start);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.simple_program_item;
    }

    /**
     * Always true, so every row of this type is reported to the adapter as sticky.
     */
    @Override
    public boolean shouldSticky() {
        return true;
    }
}
