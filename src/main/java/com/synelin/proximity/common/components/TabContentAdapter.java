/*
 * Pager adapter that builds each page from the tab list, holding a reference to the caller's list,
 * and gives a page fragment the shared data when it implements IDataUpdate.
 */
package com.synelin.proximity.common.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.common.IData;
import com.synelin.proximity.common.IDataUpdate;
import com.synelin.proximity.common.ITabContent;

import java.util.List;

public class TabContentAdapter extends FragmentStatePagerAdapter {
	private List<ITabContent> tabs;
    private IData dataAccess;

	public TabContentAdapter(FragmentManager fragmentManager, List<ITabContent> tabs, IData dataAccess) {
		super(fragmentManager);
		this.tabs = tabs;
		this.dataAccess = dataAccess;
	}

	@Override
	public Fragment getItem(int position) {
		AppFragment fragment = tabs.get(position).getFragment();

        // Data is fetched from dataAccess each time a page is created, so a page rebuilt later
        // gets the current value.
        if(dataAccess != null && fragment instanceof IDataUpdate) {
            Object data = dataAccess.getData();
            ((IDataUpdate)fragment).setData(data);
        }

        return fragment;
	}

	@Override
	public int getCount() {
		// A null tab list counts as zero pages.
		return (tabs != null ? tabs.size() : 0);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).getTitle();
	}
}
