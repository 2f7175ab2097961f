/*
 * Draws a tinted divider below each visible RecyclerView child and reserves the divider's height
 * as bottom offset for all items except the last. getItemOffsets makes the room, and onDrawOver
 * paints across the width inside the list's padding, on top of the item content.
 */
package com.synelin.proximity.base.decoration;

import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AppHorizontalDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public AppHorizontalDecoration(Drawable divider, int dividerColor) {
        this.divider = divider;
        // Tints the passed drawable itself with SRC_IN, so it keeps its shape but takes
        // dividerColor.
        this.divider.setColorFilter(dividerColor, PorterDuff.Mode.SRC_IN);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A gap is kept only when the list has more than one item and this is not the last one, so
        // a single-item list gets no bottom gap.
        if(position != parent.getAdapter().getItemCount()-1 && parent.getAdapter().getItemCount()>1) {
            outRect.bottom = divider.getIntrinsicHeight();
        } else {
            outRect.bottom = 0;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();

            // Example: a child bottom of 200 with bottomMargin 4 and a divider height of 2 draws
            // the divider from y 204 to 206.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
