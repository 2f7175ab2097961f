/*
 * Creates holders for a recycler list whose view type is the layout resource id stored for each
 * position in the adapter's layoutIds list. Only item_info_top is mapped, to InfoTopViewHolder;
 * any other type is inflated but gets no holder.
 */
package com.synelin.proximity.info.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.synelin.proximity.R;

import java.util.ArrayList;

/**
 * Adapter used for info
 */
public class InfoAdapter extends BaseRecyclerViewHolderAdapter{


    public InfoAdapter(Context context, ArrayList<Integer> layoutId, ArrayList<Class> classes) {
        super(context, layoutId, classes);
    }

    @Override
    public BaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType is itself a layout id, e.g. R.layout.item_info_top, so it can be inflated
        // directly.
        View view  = inflater.inflate(viewType, parent, false);


        BaseRecyclerViewHolder viewHolder = null;

        if(viewType == R.layout.item_info_top){
            viewHolder = new InfoTopViewHolder(view);
        }

        // Wiring happens only when a holder was created; for any other layout id the method
        // returns null.
        if(viewHolder != null){
            viewHolder.setAdapter(this);
            viewHolder.setContext(context);
        }

        return viewHolder;
    }



    @Override
    public int getItemViewTypeFromObject(int position) {
        return layoutIds.get(position);
    }


}
