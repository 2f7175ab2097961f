package com.synelin.proximity.modules.autoscrollviewpager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A ViewPager that moves on to the next page every interval (slide show) and starts
 * again at the first page after the last one. Touching it holds the slide show until
 * the finger is lifted; a tap is reported to the AutoScrollViewPagerListener.
 */
public class AutoScrollViewPager extends ViewPager {

    public static final long DEFAULT_INTERVAL = 5000;

    private long interval = DEFAULT_INTERVAL;
    private boolean isAutoScroll = false;
    private boolean isTouching = false;

    private Activity activity;
    private AutoScrollViewPagerListener autoScrollViewPagerListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private GestureDetector tapDetector;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAutoScroll) {
                return;
            }
            if (activity != null && activity.isFinishing()) {
                stopAutoScroll();
                return;
            }
            scrollOnce();
            scheduleNext();
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
        init(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (autoScrollViewPagerListener != null) {
                    autoScrollViewPagerListener.onClicked();
                }
                return true;
            }
        });
    }

    /** The activity that shows the pager: the slide show ends when it finishes. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Time between two pages in milliseconds. */
    public void setInterval(long interval) {
        this.interval = interval > 0 ? interval : DEFAULT_INTERVAL;
        if (isAutoScroll) {
            scheduleNext();
        }
    }

    public void startAutoScroll() {
        isAutoScroll = true;
        scheduleNext();
    }

    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollRunnable);
    }

    public void setAutoScrollViewPagerListener(AutoScrollViewPagerListener autoScrollViewPagerListener) {
        this.autoScrollViewPagerListener = autoScrollViewPagerListener;
    }

    private void scheduleNext() {
        handler.removeCallbacks(scrollRunnable);
        if (isAutoScroll && !isTouching) {
            handler.postDelayed(scrollRunnable, interval);
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next >= adapter.getCount()) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                handler.removeCallbacks(scrollRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                scheduleNext();
                break;
        }
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // keep the slide show switched on, but don't run it while off screen
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    public interface AutoScrollViewPagerListener {
        void onClicked();
    }
}
