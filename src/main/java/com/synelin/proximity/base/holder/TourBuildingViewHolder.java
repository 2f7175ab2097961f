/*
 * Binds a building entry into a grid cell and opens the tour item list for it on tap. The cell
 * shows a title, an optional address, and either the first image or a placeholder. After binding
 * the content, fill recomputes the cell's margins from its adapter position, using isInFirstRow
 * and isInLastRow, so spacing stays even as holders are recycled. There are two columns only when
 * both the isTablet and landscape resource booleans are true, and one otherwise. Each method reads
 * this from resources again rather than sharing a field.
 */
package com.synelin.proximity.base.holder;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

public class TourBuildingViewHolder extends BaseRecyclerViewHolder {

    // UI
    private BaseTextView title;
    private BaseTextView location;
    private BaseImageView image;
    private LinearLayout tourLocationItemLL;

    public TourBuildingViewHolder(View itemView) {
        super(itemView);
        // Find all views by class bindings.
        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object data) {
        final BaseItem station = (BaseItem) data;
        title.setText(station.title);

        // An empty or null address hides the view with GONE so it takes no space. It must be made
        // VISIBLE again in the other branch because a recycled holder may have hidden it.
        if(station.address != null && !station.address.isEmpty()) {
            location.setVisibility(View.VISIBLE);
            location.setText(station.address);
        } else {
            location.setVisibility(View.GONE);
        }

        // Only the first image's large URL is used. With no images the placeholder is set
        // directly, so a recycled holder does not keep an earlier item's picture.
        if(station.images != null && !station.images.isEmpty()) {
            image.downloadImage(station.images.get(0).large, R.drawable.placeholder);
        } else {
            image.setImageResource(R.drawable.placeholder);
        }

        // A new listener is set on every bind so the click captures the current station, not one
        // from a previous binding.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start an activity from it.
                NavigationUtils.create().setContext(AppApplication.app)
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction("com.synelin.ikv.TOUR_ITEM_LIST")
                        .addData("contentId", String.valueOf(station.id))
                        .addData("contentType", station.type)
                        .navigate();
            }
        });

        // The starting values suit a single-column, first-row cell: side margin on top, left and
        // right, and item margin below.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tourLocationItemLL.getLayoutParams();
        int top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        int left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);

        // Rows after the first take the item margin on top, matching the item margin left at the
        // bottom of the row above.
        if (!isInFirstRow(getAdapterPosition())) {
            top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        }

        if (isInLastRow(getAdapterPosition())) {
            bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        }

        int spanCount = getContext().getResources().getBoolean(R.bool.isTablet)
                && getContext().getResources().getBoolean(R.bool.landscape) ? 2 : 1;

        // In two columns, even positions are the left column and odd positions the right. For
        // example, position 3 gets the item margin on the left and the side margin on the right.
        if (spanCount == 2) {
            if ((getAdapterPosition() % 2) == 0) {
                // column 1
                left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
                right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
            } else {
                // column 2
                left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
                right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
            }
        }

        params.topMargin = top;
        params.bottomMargin = bottom;
        params.leftMargin = left;
        params.rightMargin = right;

        tourLocationItemLL.setLayoutParams(params);

    }


    /**
     * Position 0 is always in the first row; with two columns, position 1 is too.
     */
    private boolean isInFirstRow(int position) {
        int spanCount = getContext().getResources().getBoolean(R.bool.isTablet)
                && getContext().getResources().getBoolean(R.bool.landscape) ? 2 : 1;
        return position < spanCount;
    }


    /**
     * In one column, only the last position is in the final row. In the return expression && binds
     * tighter than ||, so its odd-count part does not test spanCount. With two columns and 6
     * items, positions 4 and 5 match; with 5 items, only position 4 does.
     */
    private boolean isInLastRow(int position) {
        int spanCount = getContext().getResources().getBoolean(R.bool.isTablet)
                && getContext().getResources().getBoolean(R.bool.landscape) ? 2 : 1;

        if (spanCount == 1 && position == getAdapter().getItemCount() - 1) {
            return true;
        }
        // span spanCount == 2.
        return spanCount == 2 && getAdapter().getItemCount() % 2 == 0 &&
                position >= getAdapter().getItemCount() - 2
                || getAdapter().getItemCount() % 2 == 1 &&
                position >= getAdapter().getItemCount() - 1;
    }
}
