/*
 * Binds a month or date header row by showing its item object, which must be a String, in the
 * tvMonth text view.
 */
package com.synelin.proximity.myevents.data;

import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;

public class DateHeaderItemViewHolder extends BaseRecyclerViewHolder {
    private BaseTextView tvMonth;
    private String date;

    public DateHeaderItemViewHolder(View itemView) {
        super(itemView);

        this.tvMonth = itemView.findViewById(R.id.tvMonth);
    }

    @Override
    public void fill(int position, Object object) {
        itemView.setVisibility(View.VISIBLE);
        // A non-String item throws ClassCastException here, and date keeps the last text that was
        // bound.
        date = (String) object;
        this.tvMonth.setText(date);
    }

}
