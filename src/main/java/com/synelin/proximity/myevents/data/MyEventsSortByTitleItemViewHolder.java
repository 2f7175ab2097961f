/*
 * Binds one event row from a BaseItem: title, date, event type label, optional location, and for
 * lectures the speakers and subtitle in place of the arrow. It reads its adapter's useLetterHeader
 * flag and neighbouring entries to decide whether the separator shows and which top and bottom
 * margins the swipe layout gets. The delete and top areas forward clicks to the shared
 * OnEventClickListener.
 */
package com.synelin.proximity.myevents.data;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.View;

import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;

public class MyEventsSortByTitleItemViewHolder extends BaseRecyclerViewHolder {
    private BaseItem event;
    private MyEventsByTitleAdapter.OnEventClickListener onEventClickListener;
    private BaseTextView tvDate;
    private BaseTextView tvTitle;
    private BaseTextView tvLoc;
    private BaseTextView tvEventType;
    private Group groupLoc;
    private Group arrowGroup;
    private ConstraintLayout clDelete;
    private ConstraintLayout clTop;
    private SwipeLayout swipeLayout;
    private View separator;
    private BaseTextView tvSpeakers;
    private BaseTextView tvDesc;
    /**
     * Set once from the adapter and applied to swipeLayout on every bind.
     */
    boolean disableSwipeLayout = false;
    private MyEventsByTitleAdapter adapter;

    public MyEventsSortByTitleItemViewHolder(
            View itemView,
            MyEventsByTitleAdapter.OnEventClickListener onEventClickListener, MyEventsByTitleAdapter adapter, boolean disableSwipeLayout) {
        super(itemView);
        this.onEventClickListener = onEventClickListener;
        this.tvDate = ButterKnife.findById(itemView, R.id.tvDate);
        this.tvTitle = ButterKnife.findById(itemView, R.id.tvTitle);
        this.tvLoc = ButterKnife.findById(itemView, R.id.tvLoc);
        this.tvEventType = ButterKnife.findById(itemView, R.id.tvEventType);
        this.groupLoc = ButterKnife.findById(itemView, R.id.groupLoc);
        this.arrowGroup = ButterKnife.findById(itemView, R.id.arrowGroup);
        this.clDelete = ButterKnife.findById(itemView, R.id.clDelete);
        this.clTop = ButterKnife.findById(itemView, R.id.clTop);
        this.swipeLayout = ButterKnife.findById(itemView, R.id.swipeLayout);
        this.separator = ButterKnife.findById(itemView, R.id.separator);
        this.tvSpeakers = ButterKnife.findById(itemView, R.id.tvSpeakers);
        this.tvDesc = ButterKnife.findById(itemView, R.id.tvDesc);
        this.disableSwipeLayout = disableSwipeLayout;
        this.adapter = adapter;
    }

    @Override
    public void fill(final int position, Object data) {
        // The adapter only sends non-String entries here; any other type would fail this cast.
        event = (BaseItem) data;
        tvDate.setText(event.getEventDateForMyEventsAndEventSearchResult());
        tvTitle.setText(event.title);

        // Lectures show speakers and subtitle only when they are non-empty. Other types hide both
        // views, because a recycled holder may still be showing them from an earlier bind.
        if (BaseItem.EventType.isLecture(event)) {
            arrowGroup.setVisibility(View.GONE);

            String speakers = event.getSpeakers();
            if (speakers != null && speakers.length() > 0) {
                tvSpeakers.setVisibility(View.VISIBLE);
                tvSpeakers.setText(speakers);
            } else {
                tvSpeakers.setVisibility(View.GONE);
            }

            String subtitle = event.subtitle;
            if (subtitle != null && !subtitle.isEmpty()) {
                tvDesc.setText(subtitle);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                tvDesc.setVisibility(View.GONE);
            }
        } else {
            arrowGroup.setVisibility(View.VISIBLE);
            tvSpeakers.setVisibility(View.GONE);
            tvDesc.setVisibility(View.GONE);
        }

        // The label comes from event_type_title when it is non-empty, otherwise from the string
        // resource when its id is non-zero, and otherwise stays empty.
        String eventType = "";
        if (event.event_type_title != null && event.event_type_title.length() > 0) {
            eventType = event.event_type_title;
        } else {
            int eventTypeResourceId = event.getEventTypeResId();
            if (eventTypeResourceId != 0) {
                eventType = tvEventType.getContext().getString(eventTypeResourceId);
            }
        }

        // Example: a resource label "Lecture" with announcement true shows "Lecture - " followed
        // by the announcement string. With no label at all, the text starts with " - ".
        if (event.announcement) {
            eventType += " - " + tvEventType.getContext().getString(R.string.announcement);
        }
        tvEventType.setText(eventType);

        swipeLayout.setSwipeEnabled(!disableSwipeLayout);

        // Tablets never show the separator. In month-header mode it is also hidden on the last row
        // and on any row followed by a header, so it only separates events within one group.
        if (separator.getContext().getResources().getBoolean(R.bool.isTablet)) {
            separator.setVisibility(View.GONE);
        } else if (!adapter.useLetterHeader && (adapter.getItems().size() - 1 <= getAdapterPosition() || adapter.isHeader(getAdapterPosition() + 1))) {
            separator.setVisibility(View.GONE);
        } else {
            separator.setVisibility(View.VISIBLE);
        }

        String loc = event.getAddressForInfo();
        // A null address hides the whole location group, but an empty string still shows it.
        if (loc != null) {
            groupLoc.setVisibility(View.VISIBLE);
            tvLoc.setText(loc);
        } else {
            groupLoc.setVisibility(View.GONE);
        }


        // The listeners read event and getAdapterPosition when the click happens, so they act on
        // the most recently bound item and its current position.
        clDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEventClickListener != null) {
                    onEventClickListener.onDeleteClick(event, getAdapterPosition());
                }
            }
        });

        clTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEventClickListener != null) {
                    onEventClickListener.onEventClick(event);
                }
            }
        });

        // The cast requires swipeLayout's parent to be a ConstraintLayout. The margins are
        // recomputed on every bind because holders are reused across positions.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) swipeLayout.getLayoutParams();
        // Example: for ["May", e1, e2, "June", e3] in month mode, e1 at position 1 follows a
        // header and gets the side margin on top. e2 at position 2 comes before "June" and gets
        // the side margin at the bottom.
        if (!adapter.useLetterHeader && (getAdapterPosition() == 0 || adapter.isHeader(getAdapterPosition() - 1))) {
            layoutParams.topMargin = swipeLayout.getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        } else {
            layoutParams.topMargin = swipeLayout.getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        }

        if (!adapter.useLetterHeader && (getAdapterPosition() == adapter.getItemCount() - 1 || adapter.isHeader(getAdapterPosition() + 1))) {
            layoutParams.bottomMargin = swipeLayout.getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_side_margin);
        } else {
            layoutParams.bottomMargin = swipeLayout.getContext().getResources().getDimensionPixelSize(R.dimen.my_event_item_margin);
        }
        // setLayoutParams requests a new layout, so the changed margins take effect.
        swipeLayout.setLayoutParams(layoutParams);
    }
}
