/*
 * Shows a level title in a switcher list and sets it in bold when that LevelModel is selected.
 */
package com.synelin.proximity.base.holder;

import android.graphics.Typeface;
import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.navi.model.LevelModel;

public class SwitcherLevelItemHolder extends BaseRecyclerViewHolder
{

    private BaseTextView title;

    public SwitcherLevelItemHolder(View itemView)
    {
        super(itemView);
        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object object)
    {
        LevelModel levelModel = (LevelModel) object;

        title.setText(levelModel.title);

        // Reset to normal first, since a reused holder may still be bold from an item that was
        // selected.
        title.setTypeface(null, Typeface.NORMAL);

        if (levelModel.isSelected())
        {
            title.setTypeface(null, Typeface.BOLD);
        }
    }
}
