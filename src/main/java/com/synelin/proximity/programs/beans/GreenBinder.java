/*
 * Binds GreenType rows into the pp_green_item layout and opens the program's detail screen when a
 * row is tapped. bindView stores the row's BaseItem as the tag of its greenRL container and
 * registers this binder as the click listener. onClick reads that tag back, so one binder instance
 * serves every row without holding per-row state.
 */
package com.synelin.proximity.programs.beans;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class GreenBinder extends ViewBinder<GreenType, GreenBinder.ViewHolder> implements View.OnClickListener {
    @Override
    public GreenBinder.ViewHolder provideViewHolder(View itemView) {
        return new GreenBinder.ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, GreenBinder.ViewHolder holder, int position, GreenType entity) {
        // The tag must be in place before a click arrives, because onClick casts it straight to
        // BaseItem and reads its id.
        holder.greenRL.setTag(entity.getBaseItem());
        holder.title.setText(entity.getTitle());
        holder.location.setText(entity.getLocation());
        holder.greenRL.setOnClickListener(this);
        holder.time.setText(entity.getTimeInterval());
    }

    static class ViewHolder extends tellh.com.stickyheaderview_rv.adapter.ViewBinder.ViewHolder {

        RelativeLayout greenRL;
        BaseTextView title, location, time;

        public ViewHolder(View view) {
            super(view);
            greenRL = (RelativeLayout) view.findViewById(R.id.greenRL);
            title = (BaseTextView) view.findViewById(R.id.title);
            location = (BaseTextView) view.findViewById(R.id.location);
            time = (BaseTextView) view.findViewById(R.id.time);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.greenRL) {
            BaseItem item = (BaseItem) v.getTag();
            // Starts the activity from the application context, which is why
            // FLAG_ACTIVITY_NEW_TASK is set; the id is sent as a string under contentId, with
            // contentType programs.
            NavigationUtils.create().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setContext(AppApplication.app)
                    .addData("contentType", "programs")
                    .addData("contentId", "" + item.id)
                    .setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION)
                    .navigate();
        }
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter adapter) {
        return R.layout.pp_green_item;
    }
}
