/*
 * Binds a BaseItem to a single-column topic row and routes taps on it. fill builds the second line
 * from the location, adding a formatted date prefix for items of type programs that have a start
 * date. It then stores the item as the layout's tag and sets margins from the adapter position.
 * onClick reads that tag back and opens either the program plan or the station detail screen,
 * depending on the item type.
 */
package com.synelin.proximity.base.holder;

import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.utils.CalendarUtils;

public class KeyTopicItemHolder extends BaseRecyclerViewHolder implements View.OnClickListener {

    private ConstraintLayout layout;

    private BaseTextView title;
    private BaseTextView location;

    public KeyTopicItemHolder(View itemView) {
        super(itemView);

        ViewFinder.findAll(this, itemView, 1);
    }

    @Override
    public void fill(int position, Object _item) {
        BaseItem item = (BaseItem) _item;

        title.setText(item.title);
        String loc = "";

        if (item.location != null && !item.location.isEmpty())
            loc = item.location;

        // type must be non-null here since equals is called on it. A date that formats to null
        // leaves the location alone; otherwise the text is the date alone or, with a location,
        // date, dash and location, so date D and location Hall A give "D - Hall A".
        if (item.type.equals("programs") && item.date_start != null && !item.date_start.isEmpty()) {
            String date = CalendarUtils.getFormattedDateFromStandardString(item.date_start, CalendarUtils.KIND_PROGRAM);
            if (date != null) {
                if (item.location != null && !item.location.isEmpty()) {
                    loc = date + " - " + item.location;
                } else {
                    loc = date;
                }
            }
        }

        location.setText(loc);

        // The tag carries the bound item to onClick, so it is reset on every bind; a recycled row
        // would otherwise open the previous item.
        layout.setOnClickListener(this);
        layout.setTag(item);

        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) layout.getLayoutParams();
        int sideMargin = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);

        // Left and right always keep the side margin; only the first row gets the side margin on
        // top and only the last at the bottom, and inner rows take the item margin above and
        // below.
        int top = sideMargin;
        int bottom = margin;
        int left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);

        if (!isInFirstRow(getAdapterPosition())) {
            top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        }

        if (isInLastRow(getAdapterPosition())) {
            bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        }

        fl.topMargin = top;
        fl.bottomMargin = bottom;
        fl.leftMargin = left;
        fl.rightMargin = right;

        layout.setLayoutParams(fl);
    }

    @Override
    public void onClick(View v) {
        // The screen is started from the application context, which needs FLAG_ACTIVITY_NEW_TASK
        // since it is not an Activity; items of any other type do nothing when tapped.
        if (v.getId() == R.id.layout) {
            BaseItem i = (BaseItem) v.getTag();

            if (i.type.equals("programs")) {
                NavigationUtils
                        .create()
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setContext(AppApplication.app)
                        .addData("contentType", "programs")
                        .addData("contentId", i.id + "")
                        .setAction(AppGlobals.PROGRAM_PLAN_SUB_ACTION)
                        .navigate();
            } else if (i.type.equals("stations")) {
                NavigationUtils
                        .create()
                        .setContext(AppApplication.app)
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addData("contentId", i.id + "")
                        .addData("contentType", i.type + "")
                        .setAction(AppGlobals.STATION_DETAIL_ACTION)
                        .navigate();
            }
        }
    }

    /**
     * Only the last position returns true: for 5 items, i of 4 returns at the first check, and i
     * of 3 fails 3 >= 4 below.
     */
    private boolean isInLastRow(int i) {
        if (i == getAdapter().getItemCount() - 1)
            return true;

        if (getAdapter().getItemCount() % 2 == 1) {
            return i >= getAdapter().getItemCount() - 1;
        }
        return false;
    }

    /**
     * Position 0 alone is the first row, as this list has one column.
     */
    private boolean isInFirstRow(int i) {
        return (i < 1);
    }
}
