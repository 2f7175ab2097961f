/*
 * Horizontal scroll view whose scrolling can be switched off at runtime; it starts scrollable and,
 * when locked, ignores the touches that would start a scroll while leaving children free to handle
 * them.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class LockableHorizontalScrollView extends HorizontalScrollView {

    private boolean mScrollable;

    public LockableHorizontalScrollView(Context context) {
        super(context);
        mScrollable = true;
    }

    public LockableHorizontalScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mScrollable = true;
    }

    public void setScrollingEnabled(boolean mode) {
        mScrollable = mode;
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When locked, returning false for ACTION_DOWN means the view does not claim the
                // gesture, so it gets no later moves of that touch.
                return (mScrollable) ? super.onTouchEvent(event) : mScrollable;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        /**
         * Don't do anything with intercepted touch events if
         * we are not scrollable
         */
        if (!mScrollable) {
            // Never intercepting leaves every touch to the child views.
            return false;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

}
