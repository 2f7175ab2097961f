/*
 * Extends the simple speaker row with delete and open actions. Both are reported to a
 * SpeakersAdapter.OnClickListener, which may be set before or after binding.
 */
package com.synelin.proximity.base.holder;

import android.view.View;

import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.favorite.data.SpeakersAdapter;
import com.synelin.proximity.models.BaseItem;

public class SpeakersSimpleDeletableViewHolder extends SpeakersSimpleViewHolder {

    private SpeakersAdapter.OnClickListener onClickListener;

    public SpeakersSimpleDeletableViewHolder(View itemView) {
        super(itemView);

        // Runs again after the parent constructor, for the fields this subclass reads.
        ViewFinder.findAll(this, itemView, 2);
    }

    /**
     * Stored in a field that the click handlers read at click time, so a listener set after fill
     * still takes effect; with none set, taps do nothing.
     */
    public void setOnDeleteClickListener(SpeakersAdapter.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void fill(int position, Object _item) {
        // The parent fill runs first to bind the shared speaker views, before the actions are
        // attached.
        super.fill(position, _item);
        final BaseItem speaker = (BaseItem) _item;

        // Fresh handlers on each bind replace the old ones and capture this bind's speaker, so a
        // recycled row never reports a previous item.
        clDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onDeleteClick(speaker);
                }
            }
        });


        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(speaker);
                }
            }
        });
    }
}
