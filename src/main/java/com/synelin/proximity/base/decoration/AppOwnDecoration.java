/*
 * Adds a fixed gap, in pixels, above every RecyclerView item and leaves its other offsets
 * unchanged.
 */
package com.synelin.proximity.base.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AppOwnDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public AppOwnDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = space;
    }

}
