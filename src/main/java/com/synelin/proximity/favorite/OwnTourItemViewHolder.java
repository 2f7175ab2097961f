/*
 * Fills one row of the visitor's own tour from a BaseItem and passes row clicks to a listener set
 * from outside. fill stores the item as the row view's tag and onClick reads it back. A click
 * therefore reports the item most recently bound to that row.
 */
package com.synelin.proximity.favorite;

import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

/**
 * An item of the visitor's own tour (the favourites): its image, title and location;
 * a click hands the item to the {@link OwnTourItemListener}.
 */
public class OwnTourItemViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener {

    public interface OwnTourItemListener {
        void onOwnTourItemClick(BaseItem item);
    }

    // UI
    private BaseTextView title;
    private BaseTextView location;
    private BaseImageView image;

    /**
     * Clicks are ignored while this is null.
     */
    private OwnTourItemListener ownTourItemListener;

    public OwnTourItemViewHolder(View itemView) {
        super(itemView);
        // Find all views by class bindings.
        ViewFinder.findAll(this, itemView, 2);
    }

    public void setOwnTourItemListener(OwnTourItemListener ownTourItemListener) {
        this.ownTourItemListener = ownTourItemListener;
    }

    @Override
    public void fill(int position, Object data) {
        BaseItem item = (BaseItem) data;

        title.setText(item.title);

        // The location and image views may be missing from the layout, so each one is set only
        // when it was bound.
        if (location != null) {
            location.setText(item.location);
        }

        if (image != null) {
            // Uses the medium version of the first image. When there are no images, or the first
            // has no medium address, the placeholder is shown, which also clears a recycled row.
            if (item.images != null && item.images.size() > 0 && item.images.get(0).medium != null) {
                image.downloadImage(item.images.get(0).medium, R.drawable.placeholder);
            } else {
                image.setImageResource(R.drawable.placeholder);
            }
        }

        itemView.setTag(item);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ownTourItemListener != null) {
            // The tag is the BaseItem stored in fill, so the cast holds for any row that has been
            // filled.
            ownTourItemListener.onOwnTourItemClick((BaseItem) v.getTag());
        }
    }
}
