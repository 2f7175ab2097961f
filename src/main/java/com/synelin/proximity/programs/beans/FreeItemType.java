/*
 * Holds the data for one free-time row in a sticky-header RecyclerView list. The stickyheaderview
 * adapter inflates R.layout.free_item for it, treats it as a pinned header, and orders it among
 * the other row beans by comparing start-date strings. Plain getters and setters carry the display
 * text, colours, favourite flag, backing BaseItem and owning Fragment, and none of them check
 * their values.
 */
package com.synelin.proximity.programs.beans;

import android.support.v4.app.Fragment;

import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class FreeItemType extends DataBean {
	private int id;
	/**
	 * Sort key for compareTo, which calls date_start.compareTo with no null check, so it must be
	 * set before the list is sorted or sorting throws NullPointerException.
	 */
	private String date_start;
	private String duration;
	private String time;
	private String title;

	private String location;
	private String building;

	private int underId;
	private String horizontalColor;
	private String textColor;
	private boolean isFavourite;
	private boolean shouldSticky;

	/**
	 * Defaults to false, so swiping stays off unless setSwipeToDeleteEnabled(true) is called.
	 */
	private boolean swipeToDeleteEnabled = false;

	private BaseItem program;

	private Fragment fragment;


    public FreeItemType() {
    }

    /**
     * Sets only id, start date, duration and title; time, location, colours, program and fragment
     * stay null until their setters run.
     */
    public FreeItemType(int id, String date_start, String duration, String title) {
        this.id = id;
        this.date_start = date_start;
        this.duration = duration;
        this.title = title;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public int getUnderId() {
        return underId;
    }

    public void setUnderId(int underId) {
        this.underId = underId;
    }

    public String getHorizontalColor() {
        return horizontalColor;
    }

    public void setHorizontalColor(String horizontalColor) {
        this.horizontalColor = horizontalColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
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

    /**
     * Always returns true, so every free item is treated as a sticky header by the adapter.
     */
    @Override
    public boolean shouldSticky() {
        return true;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.free_item;
    }


    /**
     * Orders rows by plain String comparison of date_start against the other bean's start date,
     * read through a cast to each known bean type. The comparison goes character by character, so
     * "09:00" sorts before "10:00" but "9:00" sorts after "10:00". The order is chronological only
     * when all start strings share one fixed-width format.
     */
    @Override
    public int compareTo(DataBean another) {
	    if (another instanceof GreenType) {
		    return date_start.compareTo(((GreenType) another).getDate_start());
	    } else if (another instanceof GreenHeaderType) {
		    return date_start.compareTo(((GreenHeaderType) another).getDate_start());
	    } else if (another instanceof SessionHeaderType) {
		    return date_start.compareTo(((SessionHeaderType) another).getDate_start());
	    } else if (another instanceof SessionType) {
		    return date_start.compareTo(((SessionType) another).getDate_start());
	    } else if (another instanceof DateType) {
		    return date_start.compareTo(((DateType) another).getDate_start());
	    } else if (another instanceof SimpleProgramHeaderType) {
		    return date_start.compareTo(((SimpleProgramHeaderType) another).getDate_start());
	    } else if (another instanceof FreeItemType) {
		    return date_start.compareTo(((FreeItemType) another).getDate_start());
	    } else if (another instanceof BreakType) {
		    return date_start.compareTo(((BreakType) another).getDate_start());
	    } else {
		    return date_start.compareTo(((FreeItemType) another).date_start);
	    }
    }

	public boolean isSwipeToDeleteEnabled() {
		return swipeToDeleteEnabled;
	}

	public void setSwipeToDeleteEnabled(boolean swipeToDeleteEnabled) {
		this.swipeToDeleteEnabled = swipeToDeleteEnabled;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setShouldSticky(boolean shouldSticky) {
		this.shouldSticky = shouldSticky;
	}
}
