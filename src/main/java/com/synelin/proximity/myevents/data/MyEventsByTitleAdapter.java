/*
 * Drives a RecyclerView from one mixed list: String entries are section headers and all other
 * entries are events bound as BaseItem. Each position's view type is a layout resource id chosen
 * from the entry's class and the useLetterHeader flag, and onCreateViewHolder maps that id to the
 * matching holder. The same header test drives the sticky-header callbacks, which find the nearest
 * header above a position and write its text into a separate header view. Event holders get a
 * reference to this adapter and read useLetterHeader and neighbouring entries to set their
 * separators and margins.
 */
package com.synelin.proximity.myevents.data;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.stickyheader.HeaderItemDecoration;
import com.synelin.proximity.utils.IRecyclerViewAdapterGetItem;

import java.util.List;

public class MyEventsByTitleAdapter extends RecyclerView.Adapter implements IRecyclerViewAdapterGetItem, HeaderItemDecoration.StickyHeaderInterface {
    private List<Object> items;
    private OnEventClickListener onEventClickListener;
    /**
     * When true every String entry is a letter header, when false a month header. Event holders
     * also read this flag, so it changes their spacing.
     */
    public boolean useLetterHeader = true;
    /**
     * Passed to each new event holder, which turns swiping off when this is true.
     */
    private boolean disableSwipeLayout = false;
    public boolean useFullDate = false;

    public MyEventsByTitleAdapter(List<Object> items, OnEventClickListener listener) {
        this.items = items;
        this.onEventClickListener = listener;
    }

    public MyEventsByTitleAdapter(List<Object> items, OnEventClickListener listener, boolean useLetterHeader) {
        this.items = items;
        this.onEventClickListener = listener;
        this.useLetterHeader = useLetterHeader;
    }

    public MyEventsByTitleAdapter(List<Object> items, OnEventClickListener listener, boolean useLetterHeader, boolean disableSwipeLayout, boolean useFullDate) {
        this.items = items;
        this.onEventClickListener = listener;
        this.useLetterHeader = useLetterHeader;
        this.disableSwipeLayout = disableSwipeLayout;
        this.useFullDate = useFullDate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Each branch matches a value returned by getItemViewType. The event holder also receives
        // this adapter so it can look at neighbouring items.
        if (viewType == R.layout.item_letter_header) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_letter_header, parent, false);
            viewHolder = new LetterHeaderItemViewHolder(view);
        } else if (viewType == R.layout.item_my_events_sort_by_title) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_events_sort_by_title, parent, false);
            viewHolder = new MyEventsSortByTitleItemViewHolder(view, onEventClickListener, this, disableSwipeLayout);
        } else if (viewType == R.layout.item_month_header) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_month_header, parent, false);
            viewHolder = new DateHeaderItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LetterHeaderItemViewHolder) {
            LetterHeaderItemViewHolder letterHeaderItemViewHolder = (LetterHeaderItemViewHolder) holder;
            letterHeaderItemViewHolder.fill(position, items.get(position));
        } else  if (holder instanceof MyEventsSortByTitleItemViewHolder) {
            MyEventsSortByTitleItemViewHolder itemViewHolder = (MyEventsSortByTitleItemViewHolder) holder;
            itemViewHolder.fill(position, items.get(position));
        } else if (holder instanceof DateHeaderItemViewHolder) {
            DateHeaderItemViewHolder dateHeaderItemViewHolder = (DateHeaderItemViewHolder) holder;
            dateHeaderItemViewHolder.fill(position, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: for ["A", event] with useLetterHeader true, position 0 gives item_letter_header
        // and position 1 gives item_my_events_sort_by_title.
        if (items.get(position) instanceof String) {
            if (useLetterHeader) {
                return R.layout.item_letter_header;
            } else {
                return R.layout.item_month_header;
            }
        } else {
            return R.layout.item_my_events_sort_by_title;
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public void setItems(List<Object> items) {
        // Only replaces the list reference; the RecyclerView shows the change only after a
        // separate notify call.
        this.items = items;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Walks backwards to the nearest String entry. Example: for ["A", e1, e2, "B", e3],
        // position 4 returns 3 and position 2 returns 0. When no header exists at or above the
        // position, the result falls back to 0.
        int headerPosition = 0;
        do {
            if (this.isHeader(itemPosition)) {
                headerPosition = itemPosition;
                break;
            }
            --itemPosition;
        } while (itemPosition >= 0);
        return headerPosition;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        // headerPosition is not used; every header gets the layout chosen by useLetterHeader.
        if (useLetterHeader) {
            return R.layout.item_letter_header;
        } else {
            return R.layout.item_month_header;
        }
    }

    @Override
    public void bindHeaderData(View header, int headerPosition) {
        // headerPosition must point at a String entry or the cast fails. The text view id must
        // exist in the layout that getHeaderLayout returns.
        if (useLetterHeader) {
            BaseTextView textView = header.findViewById(R.id.tvLetter);
            textView.setText((String) items.get(headerPosition));
        } else {
            BaseTextView textView = header.findViewById(R.id.tvMonth);
            textView.setText((String) items.get(headerPosition));
        }
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // An index outside the list throws from List.get, so callers must stay within
        // getItemCount.
        return items.get(itemPosition) instanceof String;
    }

    public interface OnEventClickListener {
        public void onEventClick(BaseItem item);
        public void onDeleteClick(BaseItem item, int position);
    }

    public List<Object> getItems() {
        return items;
    }
}
