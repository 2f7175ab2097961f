/*
 * Holds one timed program entry for a sticky-header list: title, location, a start timestamp
 * string, a duration in minutes and whether the row should stick as a header. The start string,
 * expected as yyyy-MM-dd HH:mm:ss, drives both the displayed time range and the sort order against
 * the other bean types in the same list. The row is drawn with the green item layout.
 */
package com.synelin.proximity.programs.beans;

import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class GreenType extends DataBean {
    private String date_start;
    private String title;
    private int duration;
    private String location;
    private boolean shouldSticky;
    private String headerName;
    /**
     * Source item passed to the constructor, returned as-is by getBaseItem.
     */
    private BaseItem baseItem;

    public BaseItem getBaseItem() {
        return baseItem;
    }

    public void setBaseItem(BaseItem baseItem) {
        this.baseItem = baseItem;
    }




    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private int id;


    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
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

    public boolean isShouldSticky() {
        return shouldSticky;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }


    /**
     * Builds an HH:mm start-end label by parsing date_start, adding duration minutes on a second
     * calendar and formatting both ends. A null or unparseable start makes parse throw, which
     * leaves d null, so null is returned. Example: a start of 23:30 with duration 45 gives "23:30
     * - 00:15", since the day is dropped.
     */
    public String getTimeInterval(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = null;
        try{
            d = sdf.parse(date_start);
        } catch (Exception ex){
        }

        if(d == null){
            return null;
        }

        final Calendar cal = Calendar.getInstance();
        cal.setTime(d);

        final Calendar calEnd = Calendar.getInstance();
        // Copying the millis leaves cal untouched, so the start still shows the original time
        // after the add.
        calEnd.setTimeInMillis(cal.getTimeInMillis());
        calEnd.add(Calendar.MINUTE, duration);

        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
        String start = sdfTime.format(cal.getTime());
        String end = sdfTime.format(calEnd.getTime());

        return start + " - " +end;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    /**
     * duration arrives as text; if it is null or not an integer the exception is swallowed and
     * duration stays 0, so the time range shows the same start and end.
     */
    public GreenType(BaseItem b, int id, String title, String location, String date_start, String duration) {
        this.baseItem = b;
        this.id = id;
        this.title = title;
        this.location = location;
        this.date_start = date_start;
        try{
            this.duration = Integer.valueOf(duration);
        } catch (Exception ex){

        }
    }

    public void setShouldSticky(boolean shouldSticky) {
        this.shouldSticky = shouldSticky;
    }

    @Override
    public boolean shouldSticky() {
        return shouldSticky;
    }

    /**
     * Orders by comparing date_start strings with the other bean's start string. Because the
     * zero-padded yyyy-MM-dd HH:mm:ss form puts larger units first, string order matches time
     * order, e.g. "... 09:30:00" sorts before "... 10:15:00".
     */
    @Override
    public int compareTo(DataBean dataBean) {
        if(dataBean instanceof  GreenType){
            return this.date_start.compareTo(((GreenType)dataBean).getDate_start());
        } else if (dataBean instanceof GreenHeaderType){
            return this.date_start.compareTo(((GreenHeaderType) dataBean).getDate_start());
        } else if(dataBean instanceof SessionHeaderType){
            return this.date_start.compareTo(((SessionHeaderType) dataBean).getDate_start());
        } else if(dataBean instanceof SessionType){
            return this.date_start.compareTo(((SessionType) dataBean).getDate_start());
        } else if(dataBean instanceof DateType){
            return this.date_start.compareTo(((DateType) dataBean).getDate_start());
        } else if(dataBean instanceof SimpleProgramHeaderType){
            return (date_start.compareTo(((SimpleProgramHeaderType) dataBean).getDate_start()));
        }
        else if(dataBean instanceof FreeItemType){
            return (date_start.compareTo(((FreeItemType) dataBean).getDate_start()));
        }
        else if(dataBean instanceof BreakType){
            return (date_start.compareTo((((BreakType) dataBean).getDate_start())));
        } else{
            return this.date_start.compareTo(((GreenType) dataBean).date_start);
        }

    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.pp_green_item;
    }
}
