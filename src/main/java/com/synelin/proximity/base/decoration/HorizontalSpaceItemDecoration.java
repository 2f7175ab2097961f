/*
 * Adds a gap of horizontalSpaceWidth pixels to the right of each RecyclerView item except the
 * last, so a horizontal list is spaced only between items.
 */
package com.synelin.proximity.base.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpaceWidth;

    public HorizontalSpaceItemDecoration(int horizontalSpaceWidth) {
        this.horizontalSpaceWidth = horizontalSpaceWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // space between the items, none after the last one
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position gets no offset. With 4 items, positions 0 to 2 get the
        // gap and position 3 does not.
        if (position != RecyclerView.NO_POSITION && position != parent.getAdapter().getItemCount() - 1) {
            outRect.right = horizontalSpaceWidth;
        }
    }
}
