/*
 * Runs every touch event through a GestureDetector before ViewPager handles it. A single tap
 * becomes an onItemClick call with the current page index. Swipes still change pages because each
 * event is passed on to ViewPager afterwards.
 */
package com.synelin.proximity.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that reports taps on its current page.
 */
public class ClickableViewPager extends ViewPager {

    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickListener onItemClickListener;
    private GestureDetector tapDetector;

    public ClickableViewPager(Context context) {
        super(context);
        init(context);
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With a missing or empty adapter nothing is reported, so the listener never gets
                // a position that has no page.
                if (onItemClickListener != null && getAdapter() != null && getAdapter().getCount() > 0) {
                    onItemClickListener.onItemClick(getCurrentItem());
                }
                // dispatchTouchEvent ignores the detector's result, so returning true does not
                // consume the event.
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // see every event, also those the pages consume themselves
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
