/*
 * Binds a session header row in the sticky-header list by copying the header bean's time and title
 * into the two text views of the session header layout; the ViewHolder looks both views up once,
 * so each bind only sets text.
 */
package com.synelin.proximity.programs.beans;

import android.view.View;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class SessionHeaderBinder extends ViewBinder<SessionHeaderType, SessionHeaderBinder.ViewHolder> {

    /**
     * Caches the time and title views found in the inflated header layout.
     */
    static class ViewHolder extends ViewBinder.ViewHolder {
        BaseTextView time;
        BaseTextView title;

        public ViewHolder(View rootView) {
            super(rootView);
            this.time = ((BaseTextView) rootView.findViewById(R.id.time));
            this.title = ((BaseTextView) rootView.findViewById(R.id.title));
        }
    }

    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, SessionHeaderType e) {
        holder.time.setText(e.getTime());
        holder.title.setText(e.getTitle());
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.pp_session_header;
    }

}
