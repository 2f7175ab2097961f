/*
 * Checks that the auto-scrolling pager moves to the next page after each interval, wraps from the
 * last page back to the first, and stops moving once auto-scroll is stopped. The main looper is
 * advanced by hand, so the test controls the timing exactly. A circle page indicator is bound to
 * the pager, and after each step the test draws it to find which circle is filled. The pager is
 * set up first, then the indicator is attached, and only then are both laid out.
 */
package com.synelin.proximity.modules.autoscrollviewpager;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.synelin.proximity.modules.pageindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollViewPagerTest {

    @Test
    public void advancesPagesOnItsOwnAndTheIndicatorFollows() {
        Context context = RuntimeEnvironment.getApplication();
        // Both views get the application context, so no activity is needed.
        AutoScrollViewPager pager = new AutoScrollViewPager(context);
        CirclePageIndicator indicator = new CirclePageIndicator(context);

        // as AppAutoLayoutView sets up its slide show
        pager.setInterval(3000);
        // With three pages the wrap-around can be seen after three intervals: 0 → 1 → 2 → 0.
        pager.setAdapter(new PagesAdapter(3));
        pager.startAutoScroll();
        // The indicator is attached after the adapter is set, so it reads the page count of three.
        indicator.setViewPager(pager);
        // Both views need a non-zero size, because draw() makes a bitmap of the view's width and
        // height, and Bitmap.createBitmap rejects a zero size.
        layout(pager, 300, 200);
        layout(indicator, 300, 20);
        // These are the empty page circles read once before any scrolling; later checks compare
        // the filled circle against them.
        float[] circles = circleCenters(indicator);

        // 2999 ms is one millisecond short of the 3000 ms interval, so the first page must still
        // be shown.
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(circles[0], filledCircleCenter(indicator), 0.01f);

        // This adds the last millisecond: 2999 + 1 = 3000 ms triggers the first advance.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(circles[1], filledCircleCenter(indicator), 0.01f);

        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(circles[2], filledCircleCenter(indicator), 0.01f);

        // after the last page it starts again at the first
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(circles[0], filledCircleCenter(indicator), 0.01f);

        // After the stop, 10000 ms is more than three intervals, yet the page must stay at 0.
        pager.stopAutoScroll();
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * This lays the view out at an exact size, using EXACTLY specs and a frame at the origin.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * The view is drawn on a fresh ARGB bitmap canvas, and the canvas's Robolectric shadow is
     * returned so the recorded circle calls can be read.
     */
    private static ShadowLegacyCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    /** The centres of the page circles, left to right. */
    private static float[] circleCenters(CirclePageIndicator indicator) {
        // A fresh drawing is made, so the result reflects the indicator's current state.
        ShadowLegacyCanvas canvas = draw(indicator);
        // Only three slots are kept, matching the three-page adapter used here.
        float[] centers = new float[3];
        int found = 0;
        // The last recorded circle is left out because it is the filled one; the loop also stops
        // once three centres are found.
        for (int i = 0; i < canvas.getCirclePaintHistoryCount() - 1 && found < 3; i++) {
            float x = canvas.getDrawnCircle(i).centerX;
            // A circle drawn at the same centre as the one before it is skipped, so each position
            // is counted only once.
            if (found == 0 || centers[found - 1] != x) {
                centers[found++] = x;
            }
        }
        return centers;
    }

    /** The filled circle is drawn over the page circles, last. */
    private static float filledCircleCenter(CirclePageIndicator indicator) {
        ShadowLegacyCanvas canvas = draw(indicator);
        // The filled circle is the last circle recorded, so its centre shows the current page.
        return canvas.getDrawnCircle(canvas.getCirclePaintHistoryCount() - 1).centerX;
    }

    /**
     * This adapter makes one plain View per page and adds it to the container. It removes that
     * view when the page is destroyed, and matches pages by identity.
     */
    private static class PagesAdapter extends PagerAdapter {
        private final int count;

        PagesAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
