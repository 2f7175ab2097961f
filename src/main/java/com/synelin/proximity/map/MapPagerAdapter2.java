/*
 * Pager adapter that shows each BaseItem through a MapPagerFragment outside guide mode, repeating
 * the item list three times whenever it has more than one item.
 */
package com.synelin.proximity.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;

public class MapPagerAdapter2 extends FragmentStatePagerAdapter {
    private ArrayList<BaseItem> items;
    public boolean isOne;

    public MapPagerAdapter2(FragmentManager fm, ArrayList<BaseItem> items) {
        super(fm);
        // The list is copied, so later changes to the caller's list are not seen. Items A, B, C
        // give pages A, B, C, A, B, C, A, B, C, while an empty list stays empty.
        isOne = items.size() == 1;
        ArrayList<BaseItem> nitems = new ArrayList<>();
        nitems.addAll(items);
        if (!isOne) {
            nitems.addAll(items);
            nitems.addAll(items);
        }
        this.items = nitems;
    }

    @Override
    public Fragment getItem(int position) {
        MapPagerFragment fragment = new MapPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", items.get(position));
        args.putSerializable("isGuide", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Item count before repetition: 9 pages give 3, and a single item gives 1.
     */
    public int getRealCount() {
        return items == null ? 0 : isOne ? 1 : items.size() / 3;
    }
}
