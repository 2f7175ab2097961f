/*
 * Binds one related event into a fixed-width card showing its date, type label, title and optional
 * address, and forwards clicks on non-lecture events to an EventsItemCallbacks listener. The card
 * width is recomputed on each bind from either a tablet dimension or the screen width. The click
 * listener reads the holder's event field at click time, so it acts on the item most recently
 * bound.
 */
package com.synelin.proximity.info.data;

import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

/**
 * Class to implement viewholder for the further seminar item
 */
public class FurtherSeminarItemViewHolder extends BaseRecyclerViewHolder {
    private BaseTextView tvEventType;
    private Group groupLoc;
    private BaseTextView tvDate;
    private BaseTextView tvTitle;
    private BaseTextView tvLoc;

    private EventsItemCallbacks eventsItemCallbacks;
    private BaseItem event;

    public FurtherSeminarItemViewHolder(View itemView, EventsItemCallbacks eventsItemCallbacks) {
        super(itemView);
        tvEventType = ButterKnife.findById(itemView, R.id.tvEventType);
        tvDate = ButterKnife.findById(itemView, R.id.tvDate);
        tvTitle = ButterKnife.findById(itemView, R.id.tvTitle);
        tvLoc = ButterKnife.findById(itemView, R.id.tvLoc);
        groupLoc = ButterKnife.findById(itemView, R.id.groupLoc);
        this.eventsItemCallbacks = eventsItemCallbacks;
    }

    /**
     * Lets the listener be replaced after construction; with null, clicks do nothing.
     */
    public void setEventsItemCallbacks(EventsItemCallbacks eventsItemCallbacks) {
        this.eventsItemCallbacks = eventsItemCallbacks;
    }

    @Override
    public void fill(int position, Object item) {
        event = (BaseItem) item;

        // The cast works because this holder's view sits inside a RecyclerView, which gives it
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        if (itemView.getContext().getResources().getBoolean(R.bool.isTablet)) {
            layoutParams.width = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.info_further_seminar_item_tablet_width);
        } else {
            // Phones use 90% of the first screen-size value, e.g. 1080 px gives (int)(1080 × 0.90)
            // = 972 px.
            layoutParams.width = (int) ((float) GeneralUtils.getScreenSize(AppApplication.app)[0] * 0.90f);
        }

        itemView.setLayoutParams(layoutParams);

        tvDate.setText(event.getEventDateForRelatedEvent());

        // The label falls back from the event's own type title to a string resource id, then to
        // empty text, so a recycled card shows no stale label.
        if (event.event_type_title != null && event.event_type_title.length() > 0) {
            tvEventType.setText(event.event_type_title);

        } else {
            int i = event.getEventTypeResId();
            if (i != 0) {
                tvEventType.setText(i);
            } else {
                tvEventType.setText("");
            }
        }

        if (event.title != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(event.title);
        } else {
            tvTitle.setVisibility(View.GONE);
            tvTitle.setText("");
        }

        //region Listeners
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lecture events are not clickable; a null callback also makes the click a no-op.
                if (!BaseItem.EventType.isLecture(event)) {
                    if (eventsItemCallbacks != null) {
                        eventsItemCallbacks.onItemClick(event);
                    }
                }
            }
        });
        //endregion

        String address = event.event_top_address;
        // A null or empty address hides the whole location group; tvLoc keeps its old text but is
        // not visible.
        if (address != null && !address.isEmpty()) {
            tvLoc.setText(address);
            groupLoc.setVisibility(View.VISIBLE);
        } else {
            groupLoc.setVisibility(View.GONE);
        }
    }

    public interface EventsItemCallbacks {
        void onItemClick(BaseItem event);
    }
}
