/*
 * Shows a building title in a switcher list and sets it in bold when that AreaModel is selected.
 */
package com.synelin.proximity.base.holder;

import android.graphics.Typeface;
import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.navi.model.AreaModel;

public class SwitcherBuildingItemViewHolder extends BaseRecyclerViewHolder {

    private BaseTextView title;


    public SwitcherBuildingItemViewHolder(View itemView)
    {
        super(itemView);

        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object object)
    {
        AreaModel areaModel = (AreaModel) object;

        title.setText(areaModel.title);

        // Reset to normal first because a recycled holder may still be bold from an earlier
        // selected item.
        title.setTypeface(null, Typeface.NORMAL);

        if (areaModel.isSelected())
        {
            title.setTypeface(null, Typeface.BOLD);
        }
    }
}
