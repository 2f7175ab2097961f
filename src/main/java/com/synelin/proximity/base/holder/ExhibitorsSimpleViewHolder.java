/*
 * Binds a BaseItem to an exhibitor card in a list: it sets the title and first image, then
 * recomputes the margins of the swipe container from the adapter position. Outer edges of the grid
 * get the side margin and edges facing another card get the item margin. The column count, one or
 * two, is derived separately in fill, isInFirstRow and isInLastRow from the same tablet, landscape
 * and onlyOneSpan checks, so all three must stay identical for the margins to match the grid
 * shape.
 */
package com.synelin.proximity.base.holder;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.daimajia.swipe.SwipeLayout;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

public class ExhibitorsSimpleViewHolder extends BaseRecyclerViewHolder {
    private BaseImageView exhibitorImage;
    private BaseTextView exhibitorTitle;

    private SwipeLayout swipeLayout;
    protected ConstraintLayout clDelete;
    protected LinearLayout top;

    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnFail(R.drawable.placeholder)
            .considerExifParams(true)
            .build();
    /**
     * When true, forces the single-column margin rules even on a landscape tablet; it is read on
     * every fill, so it must be set before binding.
     */
    public boolean onlyOneSpan = false;

    public ExhibitorsSimpleViewHolder(View itemView) {
        super(itemView);
        // The view fields are read in fill but never assigned in this class, so they rely on this
        // call to bind them.
        ViewFinder.findAll(this, itemView, 2);
    }

    public void fill(int position, Object data) {
        BaseItem exhibitor = (BaseItem) data;

        exhibitorTitle.setText(exhibitor.title);
        // Only the first image's medium URL is shown; a null or empty image list sends an empty
        // URL together with the placeholder.
        if (exhibitor.images != null && exhibitor.images.size() > 0) {
            exhibitorImage.downloadImage(exhibitor.images.get(0).medium, R.drawable.placeholder);
        } else
            exhibitorImage.downloadImage("", R.drawable.placeholder);

        // Defaults describe a card alone in one column: side margin on top, left and right, item
        // margin below; the checks that follow swap the edges that face other cards or the end of
        // the list.
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();
        // Inside fill this local top hides the LinearLayout field of the same name.
        int top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        int left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);

        if (!isInFirstRow(getAdapterPosition())) {
            top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        }

        if (isInLastRow(getAdapterPosition())) {
            bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        }

        // Two columns only on a landscape tablet with onlyOneSpan false; even positions sit in the
        // left column and get the side margin on the left and the item margin on the right, odd
        // positions the reverse.
        int spanCount = (!onlyOneSpan && getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape)) ? 2 : 1;

        if (spanCount == 2) {
            if (getAdapterPosition() % 2 == 0) {
                left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
                right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
            } else {
                left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
                right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
            }
        }

        fl.topMargin = top;
        fl.bottomMargin = bottom;
        fl.leftMargin = left;
        fl.rightMargin = right;
        swipeLayout.setLayoutParams(fl);
    }

    private boolean isInFirstRow(int i) {
        int spanCount = (!onlyOneSpan && getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape)) ? 2 : 1;
        return i < spanCount;
    }

    /**
     * With two columns the last row holds the final two items when the count is even and only the
     * final one when it is odd: for 6 items positions 4 and 5 qualify, for 5 items only 4. With
     * one column only the last position is true, since the final line needs i at or above count
     * minus 1.
     */
    private boolean isInLastRow(int i) {
        int spanCount = (!onlyOneSpan && getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape)) ? 2 : 1;
        if (spanCount == 1 && i == getAdapter().getItemCount() - 1)
            return true;
        if (spanCount == 2) {
            if (getAdapter().getItemCount() % 2 == 0) {
                return i >= getAdapter().getItemCount() - 2;
            } else if (getAdapter().getItemCount() % 2 == 1) {
                return i >= getAdapter().getItemCount() - 1;
            }
        }

        return getAdapter().getItemCount() % 2 == 1 && i >= getAdapter().getItemCount() - 1;
    }
}
