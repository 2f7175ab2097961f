/*
 * Backs a searchable speaker list with pinned alphabet headers. setData stores the list and builds
 * a section indexer keyed by last name or by company, depending on nameOrder. getView binds the
 * company, academic title, name, position and first image with HTML entities decoded. Search
 * matches the display title. A row click finds the item by the id stored on the name view and
 * opens the speaker screen through an action intent.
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
import com.synelin.proximity.base.holder.SpeakersViewHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lb.library.SearchablePinnedHeaderListViewAdapter;
import lb.library.StringArrayAlphabetIndexer;

import org.jsoup.parser.Parser;

public class SpeakersListAdapter extends SearchablePinnedHeaderListViewAdapter<BaseItem> implements View.OnClickListener {
	private ArrayList<BaseItem> speakers;
	private LayoutInflater inflater;
	private AppToolbarActivity activity = null;
	/**
	 * Selects the indexing key: true uses last_name, false uses company.
	 */
	private boolean nameOrder = true;
	private String contentType = null;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.placeholder)
			.showImageOnFail(R.drawable.placeholder)
			.considerExifParams(true)
			.build();


	public SpeakersListAdapter(AppToolbarActivity activity, LayoutInflater inflater, ArrayList<BaseItem> speakers, String contentType) {
		this.activity = activity;
		this.inflater = inflater;
		this.contentType = contentType;
		setData(speakers);
	}

	/**
	 * Read only inside generateContactNames, so a change shows in the sections only after the next
	 * setData call; the constructor has already indexed with the default of true.
	 */
	public void setNameOrder(boolean nameOrder) {
		this.nameOrder = nameOrder;
	}

	@Override
	public CharSequence getSectionTitle(final int sectionIndex) {
		return ((StringArrayAlphabetIndexer.AlphaBetSection) getSections()[sectionIndex]).getName();
	}

	public void setData(ArrayList<BaseItem> speakers) {
		this.speakers = speakers;
		String[] mSpeakerNames = generateContactNames(speakers);
		setSectionIndexer(new StringArrayAlphabetIndexer(mSpeakerNames, true));
	}

	/**
	 * Yields one key per speaker in list order, so array index i matches item i, which the indexer
	 * needs to place rows under the right letter.
	 */
	private String[] generateContactNames(List<BaseItem> speakers) {
		ArrayList<String> speakerNames = new ArrayList<String>();

		if (speakers != null) {
			for (BaseItem data : speakers) {
				if (nameOrder) {
					speakerNames.add(data.last_name);
				} else {
					speakerNames.add(data.company);
				}
			}		
		}

		return speakerNames.toArray(new String[speakerNames.size()]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpeakersViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new SpeakersViewHolder();
			convertView = inflater.inflate(R.layout.speakers_item, parent, false);
			viewHolder.speakerCompany = (BaseTextView)convertView.findViewById(R.id.speakerCompany);
			viewHolder.speakerTitle = (BaseTextView)convertView.findViewById(R.id.speakerTitle);
			viewHolder.speakerName = (BaseTextView)convertView.findViewById(R.id.speakerName);
			viewHolder.speakerPosition = (BaseTextView)convertView.findViewById(R.id.speakerPosition);
			viewHolder.speakerImage = (BaseImageView)convertView.findViewById(R.id.speakerImage);
			viewHolder.headerView = (TextView)convertView.findViewById(R.id.header_text);

			convertView.setOnClickListener(this);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (SpeakersViewHolder) convertView.getTag();
		}

 		BaseItem item = getItem(position);
 		// Each text passes through jsoup entity unescaping, so "Smith &amp; Co" shows as "Smith &
 		// Co"; the false argument selects text rather than attribute rules.
 		viewHolder.speakerCompany.setText(Parser.unescapeEntities(item.company, false));
		viewHolder.speakerTitle.setText(Parser.unescapeEntities(item.academic_title, false));
		viewHolder.speakerName.setText(Parser.unescapeEntities(item.title, false));
		// The id goes on the name view because onClick reads it back from there.
		viewHolder.speakerName.setTag(item.id);
		viewHolder.speakerPosition.setText(Parser.unescapeEntities(item.position, false));

		if (item.images != null && item.images.size() > 0) {
			viewHolder.speakerImage.downloadImage(item.images.get(0).medium, R.drawable.placeholder);
		} else {
			viewHolder.speakerImage.downloadImage("", R.drawable.placeholder);
		}

		bindSectionHeader(viewHolder.headerView, null, position);
		return convertView;
	}

	/**
	 * Filtering uses the display title, case-insensitively, not the last name or company that
	 * drive the sections; for example "ann" keeps "Dr. Anna Berg" whatever the sort key is.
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
		return speakers;
	}


	@Override
	public void onClick(View view) {

		if (activity != null) {
			View speakerNameView = view.findViewById(R.id.speakerName);
			if (speakerNameView != null) {
				// The tag is cast to int, so it must be the Integer id set in getView.
				BaseItem item = getClickedItem((int)speakerNameView.getTag());

				if (item != null) {
					NavigationUtils.create()
							.setActivity(activity)
							.setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.setAction(AppGlobals.SPEAKER_ACTION)
							.addData("contentType", contentType)
							.addData("contentId", ""+item.id)
							.navigate();
				}
			}
		}
	}


	/**
	 * Scans the full stored list and returns the first speaker with a matching id, or null if none
	 * matches.
	 */
	private BaseItem getClickedItem(int id) {
		for (BaseItem item : speakers) {
			if (item.id == id) {
				return item;
			}
		}

		return null;
	}
}
