/*
 * Shows one row per search parameter, with the parameter name as the label and a switch set to the
 * item's checked state. The switch is tagged with the parameter name, so code holding only the
 * switch can tell which parameter it belongs to.
 */
package com.synelin.proximity.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.SearchItemViewHolder;
import com.synelin.proximity.models.object.SearchParamItem;

import java.util.List;

public class SearchParamRecyclerViewAdapter extends RecyclerView.Adapter<SearchItemViewHolder> {
	
	private List<SearchParamItem> itemList;

	public SearchParamRecyclerViewAdapter(List<SearchParamItem> itemList) {
		this.itemList = itemList;
	}

	@Override
	public SearchItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_param_item, viewGroup, false);
		return new SearchItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final SearchItemViewHolder holder, int position) {
		final SearchParamItem item = itemList.get(position);
		holder.param.setText(item.getParamName());
		// The tag is the parameter name, not the position, so it still identifies the parameter
		// after the holder is rebound elsewhere.
		holder.paramSwitch.setTag(item.getParamName());
		holder.paramSwitch.setChecked(item.isChecked());
	}

	@Override
	public int getItemCount() {
		return itemList.size();
	}

}
