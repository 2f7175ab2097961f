/*
 * Holds one session header row for the sticky-header list: the session BaseItem, its program list,
 * display time and title, and flags that control pinning and swipe deletion. The adapter inflates
 * pp_star_header for it, and rows are sorted by comparing start-date strings.
 * GreenHeaderItemBinder reads the program list, may replace it with a placeholder, and uses this
 * header's id as each saved item's parentID.
 */
package com.synelin.proximity.programs.beans;

import android.support.v4.app.Fragment;

import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

import java.util.List;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class GreenHeaderType extends DataBean {
	private int id;
	private Fragment fragment;
	private String date_start;
	private String time;
	private String title;
	private List<BaseItem> programs;
	private boolean isFavourite;
	/**
	 * Whole-number duration, which the binder turns into a string when it builds a placeholder
	 * program.
	 */
	private int duration;

	/**
	 * Source of the placeholder program built when there are no programs, and of the navigation
	 * content type chosen on tap.
	 */
	private BaseItem session;

	private boolean swipeToDeleteEnabled = false;

	/**
	 * Leaves date_start null, so compareTo hits its catch and returns 0 until setDate_start is
	 * called; the program list may be null.
	 */
	public GreenHeaderType(int id, String title, List<BaseItem> ids) {
		this.id = id;
		this.title = title;
		this.programs = ids;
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

	public List<BaseItem> getPrograms() {
		return programs;
	}

	public void setPrograms(List<BaseItem> programs) {
		this.programs = programs;
	}

	@Override
	public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
		return R.layout.pp_star_header;
	}

	@Override
	public boolean shouldSticky() {
		// Favourite headers are not pinned; every other header sticks.
		return !isFavourite;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * Compares date_start strings character by character against the other bean's start date. Any
	 * exception, such as a null date_start or a bean type not listed here, yields 0, so that row
	 * compares as equal.
	 */
	@Override
	public int compareTo(DataBean another) {
		try {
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
				return date_start.compareTo(((GreenHeaderType) another).date_start);
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public BaseItem getSession() {
		return session;
	}

	public void setSession(BaseItem session) {
		this.session = session;
	}

	public boolean isSwipeToDeleteEnabled() {
		return swipeToDeleteEnabled;
	}

	public void setSwipeToDeleteEnabled(boolean swipeToDeleteEnabled) {
		this.swipeToDeleteEnabled = swipeToDeleteEnabled;
	}
}
