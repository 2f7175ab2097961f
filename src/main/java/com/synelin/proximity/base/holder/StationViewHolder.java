/*
 * Binds a station BaseItem into a single-column list row, opens the station detail screen when the
 * row is tapped, and sets the row's outer margins. Nothing here assigns the four view fields
 * except ViewFinder.findAll in the constructor, so fill relies on that call. The margin step then
 * asks isInFirstRow and isInLastRow about the current adapter position.
 */
package com.synelin.proximity.base.holder;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

public class StationViewHolder extends BaseRecyclerViewHolder
{

    private LinearLayout tourLocationItemLL;

    private BaseImageView image;

    private BaseTextView title;

    private BaseTextView location;


    public StationViewHolder(View itemView)
    {
        super(itemView);

        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object object)
    {
        final BaseItem station = (BaseItem) object;

        title.setText(station.title);

        // Location is hidden when null or empty, so the row collapses instead of showing a blank
        // line.
        if (station.location != null && !station.location.isEmpty())
        {
            location.setVisibility(View.VISIBLE);
            location.setText(station.location);
        } else
        {
            location.setVisibility(View.GONE);
        }

        // Uses the large size of the first image; with no images the placeholder is set directly
        // and nothing is downloaded.
        if (station.images != null && !station.images.isEmpty())
        {
            image.downloadImage(station.images.get(0).large, R.drawable.placeholder);
        } else
        {
            image.setImageResource(R.drawable.placeholder);
        }

        // A new listener is set on every bind so it captures this bind's station, not one from
        // before the holder was recycled.
        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Navigation uses the application context, so FLAG_ACTIVITY_NEW_TASK is needed to
                // start an activity from outside an Activity. Id and type are sent as strings, so
                // a null type arrives as "null".
                NavigationUtils.create()
                        .setContext(AppApplication.app)
                        .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addData("contentId", "" + station.id)
                        .addData("contentType", "" + station.type)
                        .setAction(AppGlobals.STATION_DETAIL_ACTION)
                        .navigate();
            }
        });


        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tourLocationItemLL.getLayoutParams();

        // Left and right always keep the side margin; only top and bottom change, to the item
        // margin between rows and to the side margin at the outer ends.
        int top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        int left = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        int right = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);

        if (!isInFirstRow(getAdapterPosition()))
        {
            top = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        }

        if (isInLastRow(getAdapterPosition()))
        {
            bottom = getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        }

        layoutParams.topMargin = top;
        layoutParams.bottomMargin = bottom;
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;

        tourLocationItemLL.setLayoutParams(layoutParams);

    }

    /**
     * True only for the final position, e.g. 4 of 5 or 5 of 6; the odd-count clause adds no
     * further case.
     */
    private boolean isInLastRow(int position)
    {
        if (position == getAdapter().getItemCount() - 1)
        {
            return true;
        }
        return getAdapter().getItemCount() % 2 == 1 && position >= getAdapter().getItemCount() - 1;
    }

    private boolean isInFirstRow(int position)
    {
        return position < 1;
    }
}
