/*
 * Draws a sticky copy of the current section header over the top of a RecyclerView that uses a
 * LinearLayoutManager. On each onDrawOver pass, the adapter position of the first attached child
 * is mapped through StickyHeaderInterface to its header, which is then inflated, bound, measured
 * and laid out off-screen. The row touching the header's bottom edge decides placement: a header
 * row there pushes the sticky copy upward, and any other row leaves it drawn at the top. With
 * hidePreviousItems set, the real header row just above that contact row is also hidden under the
 * copy.
 */
package com.synelin.proximity.stickyheader;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HeaderItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Supplies header positions, layouts, binding and the isHeader test; onDrawOver calls it on
     * every redraw.
     */
    private StickyHeaderInterface mListener;
    /**
     * Measured height of the most recently laid-out sticky header, refreshed by fixLayoutSize on
     * each draw.
     */
    private int mStickyHeaderHeight;
    /**
     * When true, onDrawOver toggles the visibility of real header rows so they do not show beneath
     * the sticky copy.
     */
    private boolean hidePreviousItems = false;

    public HeaderItemDecoration(RecyclerView recyclerView, StickyHeaderInterface listener, boolean hidePreviousItems) {
        mListener = listener;
        this.hidePreviousItems = hidePreviousItems;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // Both casts require the parent's layout manager to be a LinearLayoutManager, or a
        // GridLayoutManager since it extends it.
        int firstVisibleItemPosition = ((LinearLayoutManager) parent.getLayoutManager())
                .findFirstVisibleItemPosition();
        int lastVisibleItemPosition = ((LinearLayoutManager) parent.getLayoutManager())
                .findLastVisibleItemPosition();

        // set all header to visible
        if (hidePreviousItems) {
            // Header rows hidden on an earlier frame are made visible again before this frame
            // picks which row to hide.
            for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
                if (mListener.isHeader(i)) {
                    View view = ((LinearLayoutManager) parent.getLayoutManager()).findViewByPosition(i);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }

        // The child at index 0 is the topmost attached row, and its adapter position selects which
        // section's header sticks.
        View topChildView = parent.getChildAt(0);
        if (topChildView == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChildView);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // A fresh header view is inflated and bound on every draw pass. A null result, which
        // includes any exception thrown by the listener, means nothing is drawn.
        View currentHeader = getHeaderViewForItem(topChildPosition, parent);

        if (currentHeader == null) {
            return;
        }

        // The inflated view has not been measured yet, so it must be measured and laid out before
        // getBottom or getHeight return its real size.
        fixLayoutSize(parent, currentHeader);

        // The header is laid out at top 0, so its bottom edge equals its height. That edge is the
        // y coordinate tested against the rows.
        int contactPoint = currentHeader.getBottom();
        View childInContact = getChildInContact(parent, contactPoint);

        if (childInContact == null) {
            return;
        }

        if (hidePreviousItems) {
            // The row just before the contact row is the one currently scrolling under the sticky
            // copy. If it is a header, it is hidden so two copies of the same label do not
            // overlap. Any exception, such as a null view from findViewByPosition, is swallowed.
            int index = parent.getChildAdapterPosition(childInContact);
            if (index > 0) {
                try {
                    if (mListener.isHeader(index - 1)) {
                        View view = ((LinearLayoutManager) parent.getLayoutManager()).findViewByPosition(index - 1);
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        View view = ((LinearLayoutManager) parent.getLayoutManager()).findViewByPosition(index - 1);
                        view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }
        }

        // When the row meeting the sticky header's bottom is the next header, the current header
        // is drawn shifted so the incoming one pushes it off the top.
        if (mListener.isHeader(parent.getChildAdapterPosition(childInContact))) {
            moveHeader(canvas, currentHeader, childInContact);
            return;
        }

        drawHeader(canvas, currentHeader);
    }

    /**
     * Inflates against the parent without attaching it, so the view gets layout params that
     * fixLayoutSize can read. Any exception from the listener or the inflater yields null.
     */
    private View getHeaderViewForItem(int itemPosition, RecyclerView parent) {
        try {
            int headerPosition = mListener.getHeaderPositionForItem(itemPosition);
            int layoutResId = mListener.getHeaderLayout(headerPosition);
            View header = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            mListener.bindHeaderData(header, headerPosition);
            return header;
        } catch (Exception e) {

        }
        return null;
    }

    private void drawHeader(Canvas c, View header) {
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    /**
     * Example: the next header's top is at 40 and the sticky header is 100 tall, so shiftY is -60
     * and the copy is drawn 60 px above the list top, with only its lower 40 px visible.
     */
    private void moveHeader(Canvas c, View currentHeader, View childInContact) {
        c.save();
        // Translate the current header by the calculated shift
        int shiftY = childInContact.getTop() - currentHeader.getHeight();
        c.translate(0, shiftY);
        Log.d("IZEEEE", "Translate: " + shiftY);
        // Draw the header at the calculated height
        currentHeader.draw(c);
        c.restore();
    }

    /**
     * Returns the first attached child whose vertical span contains contactPoint, with the top
     * inclusive and the bottom exclusive. With contactPoint 100, a child spanning 80 to 150 or 100
     * to 150 matches, but one ending exactly at 100 does not. It returns null when none matches.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint) {
        View childInContact = null;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                childInContact = child;
                break;
            }
        }
        return childInContact;
    }

    /**
     * Properly measures and layouts the top sticky header.
     *
     * @param parent ViewGroup: RecyclerView in this case.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Width is forced to the list's width, while height is left unspecified, so a wrap_content
        // header takes its natural height. Example: a 1080 px list with 16 px side padding and a
        // match_parent header measures at exactly 1048.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(
                widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(),
                view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(
                heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(),
                view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);
        // The header is only painted onto the canvas, so it is made non-clickable and
        // non-focusable.
        view.setClickable(false);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);

        // Retrieve the sticky header height
        mStickyHeaderHeight = view.getMeasuredHeight();
        view.layout(0, 0, view.getMeasuredWidth(), mStickyHeaderHeight);
    }

    /**
     * Callbacks the decoration uses to work out, for any adapter position, which header applies
     * and how to build it.
     */
    public interface StickyHeaderInterface {
        /**
         * Get index of header bound to given position.
         *
         * @param itemPosition int
         * @return position int
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * Layout resource inflated for the header at the given position.
         */
        int getHeaderLayout(int headerPosition);

        /**
         * Fills a freshly inflated header view. This is called on every draw, so it should stay
         * cheap.
         */
        void bindHeaderData(View header, int headerPosition);

        /**
         * Tells whether the adapter item at this position is a header row. It decides both push-up
         * behaviour and row hiding.
         */
        boolean isHeader(int itemPosition);

    }
}
