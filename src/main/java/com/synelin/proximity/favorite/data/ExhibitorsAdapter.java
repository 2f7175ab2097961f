/*
 * Adapts a RecyclerView list of exhibitor items, building either a plain or a deletable exhibitor
 * view holder. The choice depends on the layout id used as the view type. Every position reports
 * the first entry of layoutIds, which is passed to the base adapter at construction, so that one
 * layout decides the holder kind for the whole list.
 */
package com.synelin.proximity.favorite.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.ExhibitorsSimpleDeletableViewHolder;
import com.synelin.proximity.base.holder.ExhibitorsSimpleViewHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;

public class ExhibitorsAdapter extends BaseRecyclerViewHolderAdapter {

    /**
     * Only deletable holders receive this, as their delete-click listener.
     */
    private OnClickListener onClickListener;

    public ExhibitorsAdapter(Context context, ArrayList<Integer> layoutIds, ArrayList<Class> classes, OnClickListener onClickListener) {
        super(context, layoutIds, classes);
        this.onClickListener = onClickListener;
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ExhibitorsSimpleViewHolder vh;
        // The view type is a layout resource id, so it is inflated directly with the parent's
        // context. The holder is then given the adapter's stored context instead.
        v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        if (viewType == R.layout.exhibitor_item_small_deletable) {
            vh = new ExhibitorsSimpleDeletableViewHolder(v);
            ((ExhibitorsSimpleDeletableViewHolder) vh).setOnDeleteClickListener(onClickListener);
            vh.onlyOneSpan = true;
        } else {
            vh = new ExhibitorsSimpleViewHolder(v);
            vh.onlyOneSpan = true;
        }
        vh.setAdapter(this);
        vh.setContext(context);
        return vh;
    }

    @Override
    public int getItemViewTypeFromObject(int position) {
        // Position is ignored. An empty layoutIds list makes get(0) throw
        // IndexOutOfBoundsException.
        return layoutIds.get(0);
    }

    public interface OnClickListener {
        void onDeleteClick(BaseItem item);

        void onClick(BaseItem item);
    }
}
