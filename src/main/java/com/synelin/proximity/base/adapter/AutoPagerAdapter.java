/*
 * Supplies one AutoPagerFragment per image item to a view pager, giving each page its image URL
 * and an optional title through an argument bundle. When built with a home or events activity, the
 * constructor inserts an empty item at each end of the caller's list, and getItem marks those two
 * end pages transparent instead of giving them a URL.
 */
package com.synelin.proximity.base.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.synelin.proximity.base.AutoPagerFragment;
import com.synelin.proximity.events.EventsActivity;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.models.object.ObjectImageItem;

import java.util.ArrayList;

public class AutoPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<ObjectImageItem> items = null;
    /**
     * Selects which URL field of an item getItem passes; any value other than thumb, medium or
     * large leaves the bundle without a url.
     */
    private String imageViewSize = "medium";
    /**
     * Non-null only for home or events activities, and getItem uses that as the sign that the end
     * pages are padding.
     */
    private AppCompatActivity activity = null;
    private String imageTitle = null;


    public void setImageTitle(String title) {
        this.imageTitle = title;
    }


    public AutoPagerAdapter(FragmentManager fm, ArrayList<ObjectImageItem> items) {
        super(fm);
        this.items = items;
    }


    /**
     * For home and events screens the list is padded with a transparent page at each end.
     */
    public AutoPagerAdapter(AppCompatActivity activity, FragmentManager fm, ArrayList<ObjectImageItem> items) {
        super(fm);
        this.items = items;

        if (activity instanceof HomeActivity || activity instanceof EventsActivity) {
            this.activity = activity;
            // The caller's list is changed in place, so three images give five pages.
            this.items.add(0, new ObjectImageItem());
            this.items.add(new ObjectImageItem());
        }
    }


    @Override
    public int getItemPosition (Object object){
        return super.getItemPosition(object);
    }



    @Override
    public int getCount() {
        // A null list yields zero pages.
        return (items == null ? 0 : items.size());
    }


    @Override
    public Fragment getItem(int i) {
        AutoPagerFragment autoPagerFragment = new AutoPagerFragment();
        Bundle bundle = new Bundle();

        // Uses the padded size, so with five pages, positions 0 and 4 get no url.
        if (activity != null && (i == 0 || i == items.size()-1)) {
            bundle.putBoolean("isTransparent", true);
        } else if (imageViewSize.equals("thumb")) {
            bundle.putString("url", items.get(i).thumb);
        } else if (imageViewSize.equals("medium")) {
            bundle.putString("url", items.get(i).medium);
        } else if (imageViewSize.equals("large")) {
            bundle.putString("url", items.get(i).large);
        }

        // The title is added to transparent pages as well.
        if (imageTitle != null) {
            bundle.putString("imageTitle", imageTitle);
        }

        autoPagerFragment.setArguments(bundle);
        return (autoPagerFragment);
    }
}
