/*
 * Binds a station BaseItem into a swipeable row and spaces it in a one- or two-column grid: the
 * smaller item margin between neighbours, the side margin at the grid's outer edges. fill sets
 * title and location, then reads the adapter position and asks isInFirstRow and isInLastRow. Each
 * of those rebuilds the column count from onlyOneSpan and the isTablet and landscape resources the
 * same way fill does.
 */
package com.synelin.proximity.base.holder;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;

import com.daimajia.swipe.SwipeLayout;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

public class StationsViewHolder extends BaseRecyclerViewHolder
{

    /**
     * Protected so a subclass can attach click handling to the row body and the delete area.
     */
    protected ConstraintLayout layout;

    private BaseTextView title;

    private BaseTextView location;

    private SwipeLayout swipeLayout;

    protected ConstraintLayout clDelete;

    /**
     * Forces the one-column layout when true; it is read on each fill, so set it before binding.
     */
    public boolean onlyOneSpan = false;

    public StationsViewHolder(View itemView)
    {
        super(itemView);
        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object object)
    {
        final BaseItem station = (BaseItem) object;

        title.setText(station.title);
        location.setText(station.location);

        // The SwipeLayout's parent must use FrameLayout.LayoutParams; any other params type makes
        // this cast throw.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();

        int top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        int left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);

        if (!isInFirstRow(getAdapterPosition()))
        {
            top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        }

        if (isInLastRow(getAdapterPosition()))
        {
            bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        }

        // Two columns only for a landscape tablet with onlyOneSpan false. Then position 2 takes
        // the side margin left and the item margin right, and position 3 the reverse.
        int spanCount = onlyOneSpan ? 1 : !onlyOneSpan && getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape) ? 2 : 1;

        if (spanCount == 2)
        {
            if (getAdapterPosition() % spanCount == 0)
            {
                left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
                right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
            } else
            {
                left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
                right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
            }
        }

        layoutParams.topMargin = top;
        layoutParams.bottomMargin = bottom;
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;

        swipeLayout.setLayoutParams(layoutParams);
    }

    private boolean isInFirstRow(int position)
    {
        int spanCount = onlyOneSpan ? 1 : !onlyOneSpan && getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape) ? 2 : 1;

        return position < spanCount;
    }

    /**
     * The last row means the final position with one column; the final two with two columns and an
     * even count (positions 4 and 5 of 6); or only the final position when the count is odd
     * (position 4 of 5).
     */
    private boolean isInLastRow(int position)
    {
        int spanCount = onlyOneSpan ? 1 : !onlyOneSpan && getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape) ? 2 : 1;

        return (spanCount == 1 && position == getAdapter().getItemCount() - 1) ||
                (spanCount == 2 && getAdapter().getItemCount() % 2 == 0 && position >= getAdapter().getItemCount() - 2) ||
                (getAdapter().getItemCount() % 2 == 1 && position >= getAdapter().getItemCount() - 1);
    }
}
