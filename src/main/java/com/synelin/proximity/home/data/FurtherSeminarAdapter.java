/*
 * Shows a list of BaseItem rows, each inflated from item_further_seminar and bound by a
 * FurtherSeminarItemViewHolder. Every holder gets the single callbacks object passed to the
 * constructor, and binding hands the holder its position together with the item at that position.
 */
package com.synelin.proximity.home.data;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelin.proximity.R;
import com.synelin.proximity.info.data.FurtherSeminarItemViewHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.List;

public class FurtherSeminarAdapter extends RecyclerView.Adapter{

    private List<BaseItem> items;
    private FurtherSeminarItemViewHolder.EventsItemCallbacks eventsItemCallbacks;

    public FurtherSeminarAdapter(List<BaseItem> objectInfoEvents,
                                 FurtherSeminarItemViewHolder.EventsItemCallbacks eventsItemCallbacks) {
        // The list is kept as passed rather than copied, so both the count and each bind read its
        // current contents.
        this.items = objectInfoEvents;
        this.eventsItemCallbacks = eventsItemCallbacks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself when it places
        // it.
        View root = inflater.inflate(R.layout.item_further_seminar, parent, false);
        return new FurtherSeminarItemViewHolder(root, eventsItemCallbacks);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever creates
        // FurtherSeminarItemViewHolder.
        FurtherSeminarItemViewHolder item = (FurtherSeminarItemViewHolder) holder;
        item.fill(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
