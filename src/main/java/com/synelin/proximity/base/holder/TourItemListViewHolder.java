/*
 * Binds a list row with a title, a location and the first image's medium URL, and on tap opens the
 * station detail screen for that item. The bound item is stored as the row's tag, so the shared
 * onClick reads it back from the clicked view rather than from a field.
 */
package com.synelin.proximity.base.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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

public class TourItemListViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener {

    // UI
    private BaseTextView title;
    private BaseTextView location;
    private BaseImageView image;
    private RelativeLayout tourListItemLL;

    public TourItemListViewHolder(View itemView) {
        super(itemView);
        // Find all views by class bindings.
        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object data) {
        final BaseItem baseItem = (BaseItem) data;

        // Items whose type is set and is not "buildings" get a center-cropped image with adjusted
        // bounds. Other items leave these image settings as they were.
        if (baseItem.type != null && !baseItem.type.equals("buildings")) {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setAdjustViewBounds(true);
        }

        if (baseItem.images != null && baseItem.images.size() > 0) {
            image.downloadImage(baseItem.images.get(0).medium);
        } else {
            image.setImageResource(R.drawable.placeholder);
        }
        title.setText(baseItem.title);
        location.setText(baseItem.location);

        // The holder itself is the listener, and the tag carries the item so onClick knows which
        // row was tapped.
        tourListItemLL.setOnClickListener(this);
        tourListItemLL.setTag(baseItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tourListItemLL:
                // The tag is the BaseItem stored in fill. Its type is overwritten in place to
                // "stations" before navigating, so the object the adapter holds changes too.
                BaseItem station = (BaseItem) v.getTag();
                station.type = "stations";
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
                NavigationUtils.create().setContext(AppApplication.app)
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addData("contentId", String.valueOf(station.id))
                        .addData("contentType", "" + station.type)
                        .setAction(AppGlobals.STATION_DETAIL_ACTION)
                        .navigate();
                break;
            default:
                break;
        }
    }
}
