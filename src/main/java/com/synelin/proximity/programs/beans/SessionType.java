/*
 * Holds one list row that shows a group of program entries with the pp_horizontal_rv layout: a
 * list of header items, a map from integer keys to item lists, a list of integer ids named
 * blackIds, favourite and swipe-to-delete flags, and an optional Fragment. Like the other beans in
 * this package it sorts against any of them by its date_start string. Unlike the header types, its
 * stickiness is configurable and off by default.
 */
package com.synelin.proximity.programs.beans;

import android.support.v4.app.Fragment;

import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class SessionType extends DataBean{
    private int id;
    private boolean isFavourite;
    private String date_start;
    private Fragment fragment;

    /**
     * This default empty list and the map below are replaced by whatever the constructor receives,
     * so they are null if null was passed.
     */
    private List<BaseItem> headers = new ArrayList<>();
    private List<Integer> blackIds;
    private Map<Integer, List<BaseItem>> items = new HashMap<>();
    private boolean shouldSticky;

    private boolean swipeToDeleteEnabled = false;


    /**
     * Stores the given list and map references themselves, so later changes made by the caller
     * show through getHeaders and getItems, and changes made through those getters reach the
     * caller's objects.
     */
    public SessionType(int id, String date_start, List<BaseItem> headers, List<Integer> blackIds, Map<Integer, List<BaseItem>> items) {
        this.id = id;
        this.date_start = date_start;
        this.headers = headers;
        this.blackIds = blackIds;
        this.items = items;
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

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    public List<BaseItem> getHeaders() {
        return headers;
    }

    public Map<Integer, List<BaseItem>> getItems() {
        return items;
    }

    public List<Integer> getBlackIds() {
        return blackIds;
    }


    public boolean isSwipeToDeleteEnabled() {
        return swipeToDeleteEnabled;
    }

    public void setSwipeToDeleteEnabled(boolean swipeToDeleteEnabled) {
        this.swipeToDeleteEnabled = swipeToDeleteEnabled;
    }

    public void setShouldSticky(boolean shouldSticky) {
        this.shouldSticky = shouldSticky;
    }

    /**
     * Returns the stored flag, which stays false until setShouldSticky(true) is called.
     */
    @Override
    public boolean shouldSticky() {
        return shouldSticky;
    }

    /**
     * Uses the same date_start string ordering as the other beans in this package, so this bean's
     * date_start must be non-null before sorting. The branches differ only in the cast needed to
     * call the other bean's getDate_start.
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
            return this.date_start.compareTo(((SessionType) bi).date_start);
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.pp_horizontal_rv;
    }


}
