/*
 * Gives a ViewPager the fragments passed to the constructor, where page i is list entry i; the
 * list is kept as given.
 */
package com.synelin.proximity.base.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of the program plan: one given fragment per day.
 */
public class ProgramPlanAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public ProgramPlanAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is not asked for any position.
        return fragments == null ? 0 : fragments.size();
    }
}
