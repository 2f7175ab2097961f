/*
 * Adapts a RecyclerView list of speaker items, creating a SpeakersSimpleViewHolder or, for the
 * deletable small layout, a SpeakersSimpleDeletableViewHolder. Every position reports the first of
 * the layoutIds given at construction as its view type, so that single layout fixes which holder
 * every row gets.
 */
package com.synelin.proximity.favorite.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.SpeakersSimpleDeletableViewHolder;
import com.synelin.proximity.base.holder.SpeakersSimpleViewHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;

public class SpeakersAdapter extends BaseRecyclerViewHolderAdapter {

    /**
     * Passed only to deletable holders, which use it for delete clicks.
     */
    private OnClickListener onClickListener;

    public SpeakersAdapter(Context context, ArrayList<Integer> layoutIds, ArrayList<Class> classes, OnClickListener onClickListener) {
        super(context, layoutIds, classes);
        this.onClickListener = onClickListener;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        SpeakersSimpleViewHolder vh;
        // The view type doubles as the layout resource to inflate, because
        // getItemViewTypeFromObject returns a layout id.
        v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.speakers_item_small_deletable) {
            vh = new SpeakersSimpleDeletableViewHolder(v);
            ((SpeakersSimpleDeletableViewHolder) vh).setOnDeleteClickListener(onClickListener);
            vh.onlyOneSpan = true;
        } else {
            vh = new SpeakersSimpleViewHolder(v);
            vh.onlyOneSpan = true;
        }
        vh.setAdapter(this);
        vh.setContext(context);
        return vh;
    }

    @Override
    public int getItemViewTypeFromObject(int position) {
        // Every row gets the same type whatever its position. If layoutIds is empty, get(0) throws
        // IndexOutOfBoundsException.
        return layoutIds.get(0);
    }

    public interface OnClickListener {
        void onDeleteClick(BaseItem item);

        void onClick(BaseItem item);
    }
}
