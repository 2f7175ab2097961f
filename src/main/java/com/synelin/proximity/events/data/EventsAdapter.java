/*
 * Adapter for the events list whose view type is a row's layout resource id:
 * getItemViewTypeFromObject returns the id stored for that position, and onCreateViewHolder
 * inflates that same id. Only the item_event layout gets an EventsItemViewHolder, which receives
 * the stored click callbacks, this adapter and its context.
 */
package com.synelin.proximity.events.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.synelin.proximity.R;

import java.util.ArrayList;

public class EventsAdapter extends BaseRecyclerViewHolderAdapter {

    private EventsItemViewHolder.EventsItemCallbacks eventsItemCallbacks;

    public EventsAdapter(Context context, ArrayList<Integer> layoutIds, ArrayList<Class> viewHolderClasses) {
        super(context, layoutIds, viewHolderClasses);
    }


    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is inflated directly as a layout id. This works because
        // getItemViewTypeFromObject returns entries of layoutIds.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType, parent, false);
        EventsItemViewHolder holder = null;
        // Any other layout id leaves holder null, and null is what gets returned.
        if (viewType == R.layout.item_event) {
            holder = new EventsItemViewHolder(view);
            // The callbacks are copied into each holder when it is created. setEventsItemCallbacks
            // must therefore run before rows are created, or those holders keep a null callback.
            holder.setEventsItemCallbacks(eventsItemCallbacks);
        }
        if (holder != null) {
            holder.setAdapter(this);
            holder.setContext(context);
        }
        return holder;
    }

    @Override
    public int getItemViewTypeFromObject(int position) {
        return layoutIds.get(position);
    }

    public void setEventsItemCallbacks(EventsItemViewHolder.EventsItemCallbacks eventsItemCallbacks) {
        this.eventsItemCallbacks = eventsItemCallbacks;
    }
}
