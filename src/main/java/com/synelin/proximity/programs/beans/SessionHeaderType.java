/*
 * Holds the data for a sticky header row in a sticky-header RecyclerView list, rendered with the
 * pp_session_header layout: an id, start and end date strings, and time, title and duration
 * strings. Beans of the sibling types in this package are ordered against one another through
 * compareTo, which compares each bean's date_start string, so a mixed list of headers, sessions,
 * breaks and dates can be sorted into one sequence.
 */
package com.synelin.proximity.programs.beans;

import com.synelin.proximity.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class SessionHeaderType extends DataBean {
    private int id;
    private String date_start;
    private String date_end;
    private String endDuration;
    private String time;
    private String title;
    private String duration;
    /**
     * Read and written only through isShouldSticky and setShouldSticky; the shouldSticky()
     * override below returns true whatever this holds.
     */
    private boolean shouldSticky;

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

    public String getDate_end() {
        return date_end;
    }

    public void setDate_end(String date_end) {
        this.date_end = date_end;
    }

    public String getEndDuration() {
        return endDuration;
    }

    public void setEndDuration(String endDuration) {
        this.endDuration = endDuration;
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

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public boolean isShouldSticky() {
        return shouldSticky;
    }

    /**
     * Leaves every field at its default, so date_start stays null until setDate_start is called,
     * and compareTo on this bean would throw a NullPointerException before then.
     */
    public SessionHeaderType() {
      }

    public SessionHeaderType(int id, String date_start, String title) {
        this.id = id;
        this.date_start = date_start;
        this.title = title;
    }

    public void setShouldSticky(boolean shouldSticky) {
        this.shouldSticky = shouldSticky;
    }

    /**
     * Orders by String.compareTo on date_start, character by character, so it follows time order
     * only when both strings share one fixed-width format: "09:30" sorts before "10:00" because
     * '0' is less than '1', but "9:30" sorts after "10:00". The branches differ only in the cast
     * needed to reach the other bean's getDate_start.
     */
    @Override
    public int compareTo(DataBean bi) {
        if(bi instanceof GreenType){
            return this.date_start.compareTo(((GreenType) bi).getDate_start());
        }else if(bi instanceof GreenHeaderType){
            return this.date_start.compareTo(((GreenHeaderType) bi).getDate_start());
        }else if(bi instanceof SessionHeaderType){
            return this.date_start.compareTo(((SessionHeaderType) bi).getDate_start());
        }else if(bi instanceof SessionType){
            return this.date_start.compareTo(((SessionType) bi).getDate_start());
        }else if(bi instanceof DateType){
            return this.date_start.compareTo(((DateType) bi).getDate_start());
        }
        else  if(bi instanceof SimpleProgramHeaderType){
            return this.date_start.compareTo(((SimpleProgramHeaderType) bi).getDate_start());
        }
        else  if(bi instanceof FreeItemType){
            return this.date_start.compareTo(((FreeItemType) bi).getDate_start());
        }
        else  if(bi instanceof BreakType){
            return this.date_start.compareTo(((BreakType) bi).getDate_start());
        }

      else
            return this.date_start.compareTo(((SessionHeaderType) bi).date_start);
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.pp_session_header;
    }

    /**
     * Always true, whatever setShouldSticky stored.
     */
    @Override
    public boolean shouldSticky() {
        return true;
    }
}
