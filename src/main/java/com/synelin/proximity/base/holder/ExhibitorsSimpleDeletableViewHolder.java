/*
 * Adds a delete control to the simple exhibitor holder. After the parent binds the item, fill
 * attaches new listeners to clDelete and top. These hand the item to the adapter's OnClickListener
 * as a delete or as a plain click.
 */
package com.synelin.proximity.base.holder;

import android.view.View;

import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.favorite.data.ExhibitorsAdapter;
import com.synelin.proximity.models.BaseItem;

public class ExhibitorsSimpleDeletableViewHolder extends ExhibitorsSimpleViewHolder{

    /**
     * Set after construction; while it is null, both taps are ignored.
     */
    private ExhibitorsAdapter.OnClickListener onClickListener;

    public ExhibitorsSimpleDeletableViewHolder(View itemView) {
        super(itemView);
        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(final int position, Object item) {
        super.fill(position, item);
        final BaseItem speaker = (BaseItem)item;
        // Listeners are replaced on each bind, so they always carry the item filled last.
        clDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.onDeleteClick(speaker);
                }
            }
        });
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClickListener != null) {
                    onClickListener.onClick(speaker);
                }
            }
        });
    }


    /**
     * This single listener receives both delete taps and plain clicks.
     */
    public void setOnDeleteClickListener(ExhibitorsAdapter.OnClickListener onDeleteClickListener) {
        this.onClickListener = onDeleteClickListener;
    }
}
