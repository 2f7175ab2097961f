/*
 * Holder that shows only a BaseItem's title in one text view, which ViewFinder binds when the
 * holder is built. Its onClick does nothing, and it is not registered as a listener here.
 */
package com.synelin.proximity.base.holder;

import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.models.BaseItem;

public class BlackSessionItemHolder extends BaseRecyclerViewHolder implements View.OnClickListener {

    private BaseTextView title = null;


    public BlackSessionItemHolder(View itemView) {
        super(itemView);
        ViewFinder.findAll(this, itemView, 2);
    }


    @Override
    public void fill(int position, Object item) {
        // The item must be a BaseItem, or the cast throws ClassCastException.
        BaseItem baseItem = (BaseItem)item;
        title.setText(baseItem.title);
    }


    @Override
    public void onClick(View v) {

    }

}
