package com.synelin.proximity.modules.tileview.markers;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the markers of a TileView. Each marker sits at a point of the map given in
 * pixels of the full size map; the layout places it there for the current scale, shifted by
 * its anchor (a part of the marker's own size, e.g. -0.5f, -0.5f centres it on the point).
 * Markers keep their own size at every scale.
 */
public class MarkerLayout extends ViewGroup {

    private float mScale = 1;
    /**
     * By default a marker's bottom centre sits on its point. It is shifted left by half its width
     * and up by its full height.
     */
    private float mAnchorX = -0.5f;
    private float mAnchorY = -1f;

    private MarkerTapListener mMarkerTapListener;
    private View mSelectedMarker;

    private final Rect mHitRect = new Rect();

    public MarkerLayout(Context context) {
        super(context);
        // Anchors shift markers up and left of their point, so near the edges they reach past this
        // layout's bounds. Without this they would be cut off.
        setClipChildren(false);
    }

    public void setScale(float scale) {
        mScale = scale;
        requestLayout();
    }

    public void setAnchors(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
        requestLayout();
    }

    public void setMarkerTapListener(MarkerTapListener markerTapListener) {
        mMarkerTapListener = markerTapListener;
    }

    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        addView(view, new LayoutParams(x, y, anchorX, anchorY));
        return view;
    }

    public void moveMarker(View view, double x, double y) {
        if (view == null || !(view.getLayoutParams() instanceof LayoutParams)) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        lp.x = x;
        lp.y = y;
        view.setLayoutParams(lp);
        requestLayout();
    }

    public View getSelectedMarker() {
        return mSelectedMarker;
    }

    public void setSelectedMarker(View selectedMarker) {
        mSelectedMarker = selectedMarker;
    }

    /** The marker added at this place (markers are numbered in the order they were added). */
    public View getMarkerFromPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            return null;
        }
        return getChildAt(position);
    }

    /**
     * A tap at x, y (pixels of this layout): tells the listener which marker was hit,
     * the top most one first, or that the map itself was tapped.
     */
    public void processHit(int x, int y) {
        if (mMarkerTapListener == null) {
            return;
        }
        // Children added later are drawn over earlier ones, so walking backwards gives the tap to
        // the marker the user sees on top.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Invisible and gone markers never take a tap. It falls through to markers below them
            // or to the map.
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            child.getHitRect(mHitRect);
            if (mHitRect.contains(x, y)) {
                mMarkerTapListener.onMarkerTap(child);
                return;
            }
        }
        // Reached only when no visible marker's bounds contain the point.
        mMarkerTapListener.onMapTap();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width or height of 0 or more is measured exactly. WRAP_CONTENT or MATCH_PARENT
        // (negative) is measured unspecified, so a marker keeps its own size and never takes this
        // layout's.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(childSpec(lp.width, unspecified), childSpec(lp.height, unspecified));

            // A marker's own anchor wins over the layout's. A null anchor means it follows
            // setAnchors.
            float anchorX = lp.anchorX != null ? lp.anchorX : mAnchorX;
            float anchorY = lp.anchorY != null ? lp.anchorY : mAnchorY;
            // Only x, y scale; the anchor shift does not, since markers keep their size. For x 200
            // at scale 0.5, width 40 and anchor -0.5: 100 - 20 = 80. The cast truncates.
            lp.left = (int) (lp.x * mScale + anchorX * child.getMeasuredWidth());
            lp.top = (int) (lp.y * mScale + anchorY * child.getMeasuredHeight());
        }
        // Size comes from the parent's spec alone, never from the markers.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    private static int childSpec(int size, int unspecified) {
        return size >= 0 ? MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY) : unspecified;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // left and top were worked out in onMeasure, so a marker only moves after a measure
            // pass. This is why every setter calls requestLayout.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0, null, null);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are kept. A marker added this way stands at 0, 0 with the layout's
        // anchors.
        LayoutParams lp = new LayoutParams(0, 0, null, null);
        lp.width = p.width;
        lp.height = p.height;
        return lp;
    }

    /** Where a marker stands on the map (full size pixels) and its own anchor, if any. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public double x;
        public double y;
        public Float anchorX;
        public Float anchorY;

        /**
         * Set in onMeasure and read in onLayout; valid only after a measure pass.
         */
        private int left;
        private int top;

        public LayoutParams(double x, double y, Float anchorX, Float anchorY) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    public interface MarkerTapListener {
        void onMarkerTap(View view);

        void onMapTap();
    }
}
