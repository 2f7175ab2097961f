/*
 * Binds tour items to RecyclerView rows showing the title, subtitle and a thumbnail. A row uses
 * the first image's thumb URL when the item has images. Otherwise it sets the placeholder drawable
 * directly, without calling downloadImage.
 */
package com.synelin.proximity.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.ToursViewHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.List;

public class ToursRecyclerViewAdapter extends RecyclerView.Adapter<ToursViewHolder> {
	private List<BaseItem> itemList;
	
	public ToursRecyclerViewAdapter(List<BaseItem> itemList) {
		this.itemList = itemList;
	}

	
	@Override
	public ToursViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tour_list, viewGroup, false);
		return new ToursViewHolder(view);
	}


	@Override
	public void onBindViewHolder(final ToursViewHolder holder, int position) {
		final BaseItem item = itemList.get(position);

        holder.title.setText(item.title);
        holder.subtitle.setText(item.subtitle);

        // Only the first image is used, at thumb size; an empty or null image list falls back to
        // the placeholder.
        if (item.images != null && item.images.size() > 0) {
            holder.photo.downloadImage(item.images.get(0).thumb, R.drawable.placeholder);
        } else {
            holder.photo.setImageResource(R.drawable.placeholder);
        }
	}


	@Override
	public int getItemCount() {
		return itemList.size();
	}
}
