/*
 * Renders break rows of the sticky-header list: the adapter gets a holder from this binder, then
 * each BreakType's time and title are copied into the pp_date_detail layout.
 */
package com.synelin.proximity.programs.beans;

import android.view.View;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class BreakBinder extends ViewBinder<BreakType, BreakBinder.ViewHolder> {

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, BreakType entity) {
        // Both texts are set on every bind, since a recycled holder still shows the previous row's
        // values.
        holder.time.setText(entity.getTime());
        holder.title.setText(entity.getTitle());
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.pp_date_detail;
    }

    /**
     * Looks up the two text views once per inflated row, so bindView needs no findViewById calls.
     */
    static class ViewHolder extends ViewBinder.ViewHolder {
        BaseTextView time;
        BaseTextView title;

        public ViewHolder(View rootView) {
            super(rootView);
            time = (BaseTextView) rootView.findViewById(R.id.time);
            title = (BaseTextView) rootView.findViewById(R.id.title);
        }
    }
}
