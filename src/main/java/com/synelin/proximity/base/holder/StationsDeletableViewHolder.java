/*
 * Adds delete and tap callbacks to the swipeable station row. fill lets StationsViewHolder bind
 * the text and margins first, then wires the inherited clDelete and layout views to the listener
 * given through setOnDeleteClickListener.
 */
package com.synelin.proximity.base.holder;

import android.view.View;

import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.favorite.data.StationsAdapter;
import com.synelin.proximity.models.BaseItem;

public class StationsDeletableViewHolder extends StationsViewHolder
{

    private BaseTextView title;

    private BaseTextView location;

    /**
     * Read at click time, so it may be set before or after fill; while it is null, clicks do
     * nothing.
     */
    private StationsAdapter.OnClickListener onClickListener;

    public void setOnDeleteClickListener(StationsAdapter.OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    public StationsDeletableViewHolder(View itemView)
    {
        super(itemView);
        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object object)
    {
        super.fill(position, object);
        final BaseItem station = (BaseItem) object;

        // Each listener captures the station from this bind, so a recycled row reports its current
        // item.
        clDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onClickListener != null)
                {
                    onClickListener.onDeleteClick(station);
                }
            }
        });

        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onClickListener != null)
                {
                    onClickListener.onClick(station);
                }
            }
        });
    }
}
