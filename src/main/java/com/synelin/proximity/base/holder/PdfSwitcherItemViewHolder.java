/*
 * Binds a BaseItem to a row showing only its title, as the name of a PDF in a switcher list.
 */
package com.synelin.proximity.base.holder;

import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.models.BaseItem;

public class PdfSwitcherItemViewHolder extends BaseRecyclerViewHolder {
    private BaseTextView pdfName;

    public PdfSwitcherItemViewHolder(View itemView) {
        super(itemView);

        // pdfName is never assigned in this class, so fill relies on this call to bind it.
        ViewFinder.findAll(this, itemView, 2);
    }

    @Override
    public void fill(int position, Object _item) {
        BaseItem item = (BaseItem) _item;

        pdfName.setText(item.title);
    }
}
