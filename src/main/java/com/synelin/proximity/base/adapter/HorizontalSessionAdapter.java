/*
 * Binds a list of session items to a RecyclerView, showing the title, subtitle and location of
 * each. setBlack chooses between the black and grey session layouts. The choice is read only in
 * onCreateViewHolder, so it affects only holders created after the call.
 */
package com.synelin.proximity.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

import java.util.List;

public class HorizontalSessionAdapter extends RecyclerView.Adapter<HorizontalSessionAdapter.MyViewHolder> {
	
	/**
	 * Caches the three text views, which are looked up once per inflated row.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {

		public BaseTextView title;
		public BaseTextView subtitle;
		public BaseTextView location;

		public MyViewHolder(View view) {
            super(view);
            title = (BaseTextView) view.findViewById(R.id.title);
            subtitle = (BaseTextView) view.findViewById(R.id.subtitle);
            location = (BaseTextView) view.findViewById(R.id.location);
        }
    }
	
	
	private List<BaseItem> horizontalList;
	private boolean black = true;

	public HorizontalSessionAdapter(List<BaseItem> horizontalList) {
		this.horizontalList = horizontalList;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(black
						? R.layout.pp_black_session
						: R.layout.pp_grey_session, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		
		// The position indexes straight into the list reference given to the constructor; the
		// count and contents follow that same list.
		holder.title.setText(horizontalList.get(position).title);
		holder.subtitle.setText(horizontalList.get(position).subtitle);
		holder.location.setText(horizontalList.get(position).location);
	}

	@Override
	public int getItemCount() {
		return horizontalList.size();
	}
}
