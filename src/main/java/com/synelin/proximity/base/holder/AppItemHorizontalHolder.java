/*
 * Full-item holder switched to the horizontal layout before any bind. It reuses the parent's fill,
 * then always hides the subtitle and fits speaker and exhibitor images fully inside the view.
 */
package com.synelin.proximity.base.holder;

import android.view.View;
import android.widget.ImageView;

import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.ItemType;

public class AppItemHorizontalHolder extends AppItemFullHolder {

    public AppItemHorizontalHolder(View itemView) {
        super(itemView);
        itemType = ItemType.HORIZONTAL;
    }

    @Override
    public void fill(int position, Object item) {
        super.fill(position, item);
        // Needs the layout to have a subtitle view; the parent allows it to be null, but this line
        // does not.
        subTitle.setVisibility(View.GONE);
        if (item instanceof BaseItem) {
            BaseItem object = ((BaseItem) item);
            // Replaces the scale type the parent set; for exhibitors the parent may have left the
            // view's earlier scale type in place.
            if(object.type.equals("speakers")) {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else if(object.type.equals("exhibitors")) {
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
    }
}
