/*
 * Pager adapter that builds one MapPagerFragment per BaseItem, passing the item and a guide flag
 * in the fragment's arguments. In guide mode it also keeps one seen flag per item and hands each
 * fragment its flag and the shared SeeListener. Callers can mark items seen and find the first
 * item not yet seen.
 */
package com.synelin.proximity.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;

public class MapPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<BaseItem> items;

    private boolean isGuide;

    /**
     * One flag per item, created only in guide mode. setSee and getNext rely on it, so they must
     * not be called when isGuide is false.
     */
    private ArrayList<Boolean> allSee;

    private SeeListener seeListener;

    public interface SeeListener {
        public void onSee();
    }

    public SeeListener getSeeListener() {
        return seeListener;
    }

    public void setSeeListener(SeeListener seeListener) {
        this.seeListener = seeListener;
    }

    public ArrayList<BaseItem> getItems() {
        return items;
    }

    public MapPagerAdapter(FragmentManager fm, ArrayList<BaseItem> items, boolean isGuide) {
        super(fm);
        this.items = items;
        this.isGuide = isGuide;
        // In guide mode items must be non-null here, since it is iterated to size allSee.
        if(isGuide) {
            allSee = new ArrayList<>();
            for(BaseItem i: items) {
                allSee.add(false);
            }
        }
    }

    /**
     * Only updates the flag. A fragment that is already built keeps the value from its arguments
     * until the pager builds it again.
     */
    public void setSee(int index) {
        allSee.set(index, true);
    }

    /**
     * Returns the index of the first unseen item, or -1 when all are seen; for flags true, false,
     * false it returns 1.
     */
    public int getNext() {
        for(int i=0;i<allSee.size();i++) {
            if (allSee.get(i)==false) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        MapPagerFragment fragment = new MapPagerFragment();
        if (seeListener!=null)
            fragment.setSeeListener(seeListener);
        Bundle args = new Bundle();
        args.putSerializable("data", items.get(position));
        args.putSerializable("isGuide", isGuide);
        if (allSee!=null) {
            args.putSerializable("see", allSee.get(position));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

}
