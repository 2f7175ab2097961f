/*
 * Binds a location entry with a title, an address and the first image, and opens the tour item
 * list for it on tap. The image is loaded through Universal Image Loader's shared instance. The
 * item id travels through the view tag, while the content type is captured from the item by the
 * listener created on each bind.
 */
package com.synelin.proximity.base.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.ViewFinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

public class ToursLocationItemViewHolder extends BaseRecyclerViewHolder {

    // UI
    private BaseTextView title;
    private BaseTextView location;
    private ImageView image;
    private LinearLayout tourLocationItemLL;

    public ToursLocationItemViewHolder(View itemView) {
        super(itemView);
        // Find all views by class bindings.
        ViewFinder.findAll(this, itemView, 3);

    }

    @Override
    public void fill(int position, Object data) {
        final BaseItem item = (BaseItem) data;
        // With no images nothing is loaded, so the ImageView keeps whatever it showed before.
        if (item.images != null && item.images.size() > 0) {
            ImageLoader.getInstance().displayImage(item.images.get(0).medium, image);
        }
        title.setText(item.title);
        location.setText(item.address);

        tourLocationItemLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tourLocationItemLL:
                        // contentId comes from the tag set at the end of fill, and string
                        // concatenation turns the id into text. The application context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        NavigationUtils.create().setContext(AppApplication.app)
                                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .setAction("com.synelin.ikv.TOUR_ITEM_LIST")
                                .addData("contentId", "" + v.getTag())
                                .addData("contentType", item.type)
                                .navigate();
                        break;
                }
            }
        });
        // Setting the tag after the listener works because the tag is only read when a click
        // happens.
        tourLocationItemLL.setTag(item.id);
    }
}
