/*
 * Adapts a RecyclerView list of station items into StationsViewHolder rows, or
 * StationsDeletableViewHolder rows when the layout is the deletable station item. The view type is
 * always the first id in layoutIds, so the layout chosen at construction decides the holder kind
 * for every position.
 */
package com.synelin.proximity.favorite.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.StationsDeletableViewHolder;
import com.synelin.proximity.base.holder.StationsViewHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;

public class StationsAdapter extends BaseRecyclerViewHolderAdapter {

    /**
     * Wired only into deletable holders, as the target of their delete clicks.
     */
    private OnClickListener onClickListener;

    public StationsAdapter(Context context, ArrayList<Integer> layoutIds, ArrayList<Class> classes, OnClickListener onClickListener) {
        super(context, layoutIds, classes);
        this.onClickListener = onClickListener;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        StationsViewHolder vh;
        // The viewType value is a layout id taken from layoutIds, so it can be inflated as is.
        v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.stations_list_item_deletable) {
            vh = new StationsDeletableViewHolder(v);
            ((StationsDeletableViewHolder) vh).setOnDeleteClickListener(onClickListener);
            vh.onlyOneSpan = true;
        } else {
            vh = new StationsViewHolder(v);
            vh.onlyOneSpan = true;
        }
        vh.setAdapter(this);
        vh.setContext(context);
        return vh;
    }

    @Override
    public int getItemViewTypeFromObject(int position) {
        // Position plays no part here. An empty layoutIds list makes get(0) throw
        // IndexOutOfBoundsException.
        return layoutIds.get(0);
    }

    public interface OnClickListener {
        void onDeleteClick(BaseItem item);

        void onClick(BaseItem item);
    }
}
