/*
 * Backs a searchable list of exhibitor items with pinned alphabet headers. setData stores the list
 * and builds a section indexer from the item titles, and getView binds each row's title, first
 * image and section header. Search keeps items whose title contains the query. A row click finds
 * the item by the id stored on its title view and opens the exhibitor screen through an action
 * intent carrying the content type and id.
 */
package com.synelin.proximity.base.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.NavigationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.holder.ExhibitorsViewHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

public class ExhibitorsListAdapter extends SearchablePinnedHeaderListViewAdapter<BaseItem> implements View.OnClickListener {
	private ArrayList<BaseItem> exhibitors;
	private LayoutInflater inflater;
	private AppToolbarActivity activity = null;
	private String contentType = null;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder)
			.considerExifParams(true)
			.build();


	public ExhibitorsListAdapter(AppToolbarActivity activity, LayoutInflater inflater, ArrayList<BaseItem> exhibitors, String contentType) {
		this.activity = activity;
		this.inflater = inflater;
		this.contentType = contentType;
		setData(exhibitors);
	}

	@Override
	public CharSequence getSectionTitle(final int sectionIndex) {
		// Sections come from the indexer set in setData, so sectionIndex must lie within the array
		// getSections returns.
		return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
	}

	/**
	 * Replaces the source list and rebuilds the indexer, so the sections always follow the titles
	 * of the latest list.
	 */
	public void setData(ArrayList<BaseItem> exhibitors) {
		this.exhibitors = exhibitors;
		String[] mSpeakerNames = generateContactNames(exhibitors);
		setSectionIndexer(new StringArrayAlphabetIndexer(mSpeakerNames, true));
	}

	/**
	 * Yields one title per item in list order, so index i of the array matches item i; a null list
	 * yields an empty array.
	 */
	private String[] generateContactNames(List<BaseItem> exhibitors) {
		ArrayList<String> speakerNames = new ArrayList<String>();

		if (exhibitors != null) {
			for (BaseItem data : exhibitors) {
				speakerNames.add(data.title);
			}		
		}

		return speakerNames.toArray(new String[speakerNames.size()]);
	}

	/**
	 * Rows are recycled: a view is inflated and its holder cached in the tag only on first use,
	 * and the click listener is attached once at that point.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExhibitorsViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ExhibitorsViewHolder();
			convertView = inflater.inflate(R.layout.exhibitor_item, parent, false);
			viewHolder.exhibitorTitle = (BaseTextView)convertView.findViewById(R.id.exhibitorTitle);
			viewHolder.exhibitorImage = (BaseImageView)convertView.findViewById(R.id.exhibitorImage);
			viewHolder.headerView = (TextView)convertView.findViewById(R.id.header_text);

			convertView.setOnClickListener(this);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ExhibitorsViewHolder) convertView.getTag();
		}

 		BaseItem item = getItem(position);
		viewHolder.exhibitorTitle.setText(item.title);
		// The item id is stored on the title view so onClick can find the item again from the row
		// view alone.
		viewHolder.exhibitorTitle.setTag(item.id);

		if (item.images != null && item.images.size() > 0) {
			viewHolder.exhibitorImage.downloadImage(item.images.get(0).medium, R.drawable.placeholder);
		} else {
			// With no images, an empty URL is passed along with the placeholder resource.
			viewHolder.exhibitorImage.downloadImage("", R.drawable.placeholder);
		}

		this.bindSectionHeader(viewHolder.headerView, null, position);
		return convertView;
	}

	/**
	 * An empty constraint keeps every item. Otherwise an item stays only if its title, lowercased
	 * in the default locale, contains the lowercased constraint, so "expo" keeps "Big Expo Hall";
	 * an item with a null or empty title is dropped.
	 */
	@Override
	public boolean doFilter(BaseItem item, CharSequence constraint) {
		if (TextUtils.isEmpty(constraint)) {
			return true;
		}
		String name = item.title;

		if (TextUtils.isEmpty(name) || !name.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
			return false;
		}
		return true;
	}

	@Override
	public ArrayList<BaseItem> getOriginalList() {
		return exhibitors;
	}


	@Override
	public void onClick(View view) {

		if (activity != null) {
			View exhibitorNameView = view.findViewById(R.id.exhibitorTitle);
			if (exhibitorNameView != null) {
				// The tag is cast to int, so it must be the Integer id set in getView.
				BaseItem item = getClickedItem((int)exhibitorNameView.getTag());

				if (item != null) {
					NavigationUtils.create()
							.setActivity(activity)
							.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.setAction(AppGlobals.EXHIBITOR_ACTION)
							.addData("contentType", contentType)
							.addData("contentId", ""+item.id)
							.navigate();
				}
			}
		}
	}


	/**
	 * Scans the full stored list, not a filtered view, and returns the first item with a matching
	 * id, or null if none matches.
	 */
	private BaseItem getClickedItem(int id) {
		for (BaseItem item : exhibitors) {
			if (item.id == id) {
				return item;
			}
		}

		return null;
	}
}
