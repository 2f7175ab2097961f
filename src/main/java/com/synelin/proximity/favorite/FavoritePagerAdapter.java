/*
 * A FragmentStatePagerAdapter that turns each tab position into a favorites fragment chosen by the
 * type string in tabTypes, with the page title taken from tabTexts. The two lists belong to
 * FavoriteFragment and are read by index. getCount uses only tabTexts, so both lists must have the
 * same length. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged throws
 * the pages away and builds them again.
 */
package com.synelin.proximity.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FavoritePagerAdapter extends FragmentStatePagerAdapter {

    private long baseId = 0;
    private ArrayList<String> tabTexts;
    private ArrayList<String> tabTypes;

    public FavoritePagerAdapter(FragmentManager fm, ArrayList<String> tabTexts, ArrayList<String> tabTypes) {
        super(fm);
        this.tabTexts = tabTexts;
        this.tabTypes = tabTypes;
    }


    /**
     * Returns a null title when no list was given.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabTexts != null ? tabTexts.get(position) : null;
    }

    @Override
    public Fragment getItem(int position) {
        String tabType = tabTypes.get(position);
        if (tabType.equals("programs")) {
            return new FavoriteProgramsFragment();
        } else if (tabType.equals("stations")) {
            return new FavoriteStationsFragment();
        } else if (tabType.equals("exhibitors")) {
            return new FavoriteExhibitorsFragment();
        } else if (tabType.equals("speakers")) {
            return new FavoriteSpeakersFragment();
        } else {
            // Any other type falls back to a FavoriteSubFragment whose isExhibit flag is true only
            // at position 0.
            FavoriteSubFragment favoriteSubFragment = new FavoriteSubFragment();

            Bundle data = new Bundle();
            data.putBoolean("isExhibit", position == 0);
            favoriteSubFragment.setArguments(data);
            return favoriteSubFragment;
        }
    }


    @Override
    public int getCount() {
        // A null list means zero pages, so the pager shows nothing.
        return tabTexts == null ? 0 : tabTexts.size();
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;// forces the pager to recreate every page
    }

}
