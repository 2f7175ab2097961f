/*
 * Insets every RecyclerView item by a fixed space on top and left, and items at odd adapter
 * positions also on the right.
 */
package com.synelin.proximity.base.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AppDoubleDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public AppDoubleDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example: with space 8, position 0 gets top 8 and left 8, position 1 also right 8. A
        // position of -1 goes to the else branch, since -1 % 2 is -1.
        if(position%2 == 0) {
            outRect.top = space;
            outRect.left = space;
        } else {
            outRect.left = space;
            outRect.top = space;
            outRect.right = space;
        }
    }

}
