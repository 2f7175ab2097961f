/*
 * Binds a BaseItem to a topic card with an image, title, description and two buttons, in one
 * column or, on a landscape tablet, two. fill tags both buttons with the item id and sets the
 * card's margins from the adapter position. The grid's outer edges get the side margin, and edges
 * between cards get the item margin. onClick sends either button to the same category screen for
 * that topic; talks adds a marker for lectures.
 */
package com.synelin.proximity.base.holder;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

public class KeyTopicViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener {

    private BaseImageView image;
    private BaseTextView title, subtitle;
    private Button detail, talks;
    private RelativeLayout root;

    public KeyTopicViewHolder(View itemView) {
        super(itemView);

        // The view fields are read in fill but never assigned here, so they depend on this call to
        // bind them.
        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object _item) {
        BaseItem item = (BaseItem) _item;

        // Uses the first image's large URL; with no images the placeholder resource is set
        // directly.
        if (item.images != null && !item.images.isEmpty())
            image.downloadImage(item.images.get(0).large, R.drawable.placeholder);
        else
            image.setImageResource(R.drawable.placeholder);

        // A null title or description becomes an empty string, so a recycled card never keeps the
        // previous item's text.
        if (item.title != null)
            title.setText(item.title);
        else
            title.setText("");

        if (item.description != null)
            subtitle.setText(item.description);
        else
            subtitle.setText("");

        // Each button carries only the item id as its tag; onClick turns it into the contentId
        // string.
        detail.setOnClickListener(this);
        detail.setTag(item.id);

        talks.setOnClickListener(this);
        talks.setTag(item.id);

        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) root.getLayoutParams();

        // Defaults fit a lone card in one column; first-row and last-row checks then pick side or
        // item margin for top and bottom.
        int top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        int left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);

        if (!isInFirstRow(getAdapterPosition())) {
            top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        }

        if (isInLastRow(getAdapterPosition())) {
            bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        }

        // Must match the span checks in isInFirstRow and isInLastRow. In two columns even
        // positions are on the left, taking the side margin on the left and the item margin on the
        // right; odd positions are mirrored.
        int spanCount = (getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape)) ? 2 : 1;

        if (spanCount == 2) {
            if (getAdapterPosition() % 2 == 0) {
                left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
                right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
            } else {
                left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
                right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
            }
        }

        fl.topMargin = top;
        fl.bottomMargin = bottom;
        fl.leftMargin = left;
        fl.rightMargin = right;

        root.setLayoutParams(fl);
    }

    @Override
    public void onClick(View v) {
        // Both cases build the same category intent for the topic; the only difference is the
        // extra from value that talks adds.
        switch (v.getId()) {
            case R.id.detail:
                NavigationUtils
                        .create()
                        .setContext(AppApplication.app)
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.CATEGORY_ACTION)
                        .addData("contentId", "" + v.getTag())
                        .addData("contentType", "topics")
                        .navigate();
                break;
            case R.id.talks:
                NavigationUtils
                        .create()
                        .setContext(AppApplication.app)
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.CATEGORY_ACTION)
                        .addData("contentId", "" + v.getTag())
                        .addData("contentType", "topics")
                        .addData("from", "lectures")
                        .navigate();
                break;
        }
    }

    /**
     * Row one holds the first spanCount positions: 0 alone in one column, 0 and 1 in two.
     */
    private boolean isInFirstRow(int i) {
        int spanCount = (getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape)) ? 2 : 1;
        return i < spanCount;
    }

    /**
     * Two columns, even count: the last two positions, so for 6 items, 4 and 5; odd count: only
     * the last, so for 5 items, 4. In one column only the last position passes, as the later check
     * still needs i at count minus 1.
     */
    private boolean isInLastRow(int i) {
        int spanCount = (getContext().getResources().getBoolean(R.bool.isTablet) && getContext().getResources().getBoolean(R.bool.landscape)) ? 2 : 1;

        if (spanCount == 1 && i == getAdapter().getItemCount() - 1)
            return true;

        if (spanCount == 2) {
            if (getAdapter().getItemCount() % 2 == 0) {
                return i >= getAdapter().getItemCount() - 2;
            } else {
                return i >= getAdapter().getItemCount() - 1;
            }
        }

        if (getAdapter().getItemCount() % 2 == 1) {
            return i >= getAdapter().getItemCount() - 1;
        }
        return false;
    }
}
