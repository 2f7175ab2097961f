/*
 * A RecyclerView adapter whose holders are always OwnTourItemViewHolder. Each holder's layout is
 * chosen by using viewType as an index into layoutIds, and the holder gets the tour item listener,
 * this adapter and the context. The listener must be set before holders are created, because each
 * holder keeps the listener it was given when it was created.
 */
package com.synelin.proximity.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;

public class FavoriteOwnAdapter extends BaseRecyclerViewHolderAdapter {

    private OwnTourItemViewHolder.OwnTourItemListener ownTourItemListener;

    public FavoriteOwnAdapter(Context context, Integer layoutId, Class clazz) {
        super(context, layoutId, clazz);
    }


    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType must be a valid index into layoutIds, and the view is inflated without
        // attaching it to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutIds.get(viewType), parent, false);
        OwnTourItemViewHolder viewHolder = new OwnTourItemViewHolder(view);
        viewHolder.setOwnTourItemListener(ownTourItemListener);
        viewHolder.setAdapter(this);
        viewHolder.setContext(this.context);
        return viewHolder;
    }

    public void setOwnTourItemListener(OwnTourItemViewHolder.OwnTourItemListener ownTourItemListener) {
        this.ownTourItemListener = ownTourItemListener;
    }
}
