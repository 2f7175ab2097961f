/*
 * Binds a BaseItem to one row of the tours list. It sets the title and subtitle text and loads the
 * first image's thumbnail, using the placeholder drawable while loading and when there are no
 * images.
 */
package com.synelin.proximity.base.holder;

import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

/**
 * A tour in the tours list (layout tour_list): its photo, title and subtitle.
 */
public class ToursViewHolder extends BaseRecyclerViewHolder {

    // UI
    public BaseTextView title;
    public BaseTextView subtitle;
    public BaseImageView photo;

    public ToursViewHolder(View itemView) {
        super(itemView);
        // Find all views by class bindings.
        ViewFinder.findAll(this, itemView);
    }

    @Override
    public void fill(int position, Object data) {
        // data must be a BaseItem; any other object fails here with a ClassCastException.
        BaseItem item = (BaseItem) data;

        title.setText(item.title);
        subtitle.setText(item.subtitle);

        // Only the first image is used. Without images the placeholder is set directly, so a
        // recycled row does not keep the previous tour's photo.
        if (item.images != null && item.images.size() > 0) {
            photo.downloadImage(item.images.get(0).thumb, R.drawable.placeholder);
        } else {
            photo.setImageResource(R.drawable.placeholder);
        }
    }
}
