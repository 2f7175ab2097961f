/*
 * Turns the parallel lists built by ItemMainFragment into ViewPager pages: position i takes its
 * title from tabTexts, its type from types and its data from objects, and getItem builds a new
 * fragment for it. The page count is the size of objects, so types needs an entry for every
 * position that is not the info page; tabTexts may be empty, in which case every title is null.
 */
package com.synelin.proximity.item;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.exhibitors.ExhibitorsFragment;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.speakers.SpeakersFragment;

import java.util.ArrayList;

/**
 * ViewPager adapter. Used to show lectures, categories and stations in different tabs.
 * 
 * @see FragmentStatePagerAdapter
 * 
 */
public class ItemAdapter extends FragmentStatePagerAdapter {

	private ArrayList<String> types, tabTexts;
	private ArrayList objects;
	private boolean hasInfo = false;

	public ItemAdapter(FragmentManager fm, ArrayList<String> types, ArrayList<String> tabTexts, ArrayList objects, boolean hasInfo) {
		super(fm);
		this.types = types;
		this.tabTexts = tabTexts;
		this.objects = objects;
		this.hasInfo = hasInfo;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabTexts != null && tabTexts.size() > 0 ? tabTexts.get(position): null;
	}

	@Override
	public Fragment getItem(int position) {
		// With hasInfo, page 0 is the detail page for the BaseItem at objects index 0; the "INFO"
		// entry in types is not read.
		AppFragment frg = null;
		if (hasInfo && position == 0){
			frg = new ItemDetailFragment();
			((ItemDetailFragment)frg).setBaseItem((BaseItem)objects.get(position));
		} else {
			String type = types.get(position);
			if (type.equals("exhibitors")) {
				frg = new ExhibitorsFragment();
				((ExhibitorsFragment) frg).setItems((ArrayList<BaseItem>) objects.get(position));
				((ExhibitorsFragment) frg).setContentType("exhibitors");
			} else if (type.equals("speakers")) {
				frg = new SpeakersFragment();
				((SpeakersFragment) frg).setItems((ArrayList<BaseItem>) objects.get(position));
				((SpeakersFragment) frg).setContentType("speakers");
			} else {
				// Any type other than exhibitors or speakers lands here; when an info page holds
				// index 0, its BaseItem is also handed to this page as the parent item.
				frg = new ItemSubFragment();
				if (objects.get(0) instanceof BaseItem) {
					((ItemSubFragment) frg).setBaseItem((BaseItem) objects.get(0));
				}
				// If the object at this position is a BaseItem rather than a list, this cast
				// throws; the exception is printed and the item is passed through setMainItem
				// below instead.
				try {
					((ItemSubFragment) frg).setItems((ArrayList<BaseItem>) objects.get(position));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (types != null && types.size() != 0 && position < types.size()) {
					((ItemSubFragment) frg).setType(types.get(position));
					try {
						if (objects.get(position) instanceof ArrayList) {
							((ItemSubFragment) frg).setItems((ArrayList<BaseItem>) objects.get(position));
						} else if (objects.get(position) instanceof BaseItem) {
							((ItemSubFragment) frg).setMainItem((BaseItem) objects.get(position));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return frg;
	}

	@Override
	public int getCount() {
		return objects == null ? 0: objects.size();
	}
}
