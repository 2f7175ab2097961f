/*
 * Binds a RecommandedModel to a row that shows only its title. The title view is looked up
 * directly by id after the generic binding call.
 */
package com.synelin.proximity.base.holder;

import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.R;
import com.synelin.proximity.models.RecommandedModel;

public class RecommandedSessionViewHolder extends BaseRecyclerViewHolder {
    private BaseTextView title;

    public RecommandedSessionViewHolder(View itemView) {
        super(itemView);

        ViewFinder.findAll(this, itemView, 2);

        // Assigned explicitly by id, so the title field is set whatever ViewFinder binds.
        title = (BaseTextView) itemView.findViewById(R.id.title);
    }

    public void fill(int position, Object _item) {
        RecommandedModel model = (RecommandedModel) _item;

        // A null title leaves the view untouched, so a reused holder keeps the text from its
        // previous binding.
        if (model.title != null) {
            title.setText(model.title);
        }
    }
}
