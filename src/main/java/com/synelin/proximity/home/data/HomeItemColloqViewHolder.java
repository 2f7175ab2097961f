/*
 * Shows the text of an ObjectColloqHomeItem with a button. Inside a HomeActivity, pressing the
 * button selects the menu item with id "7". The holder acts as its own click listener.
 */
package com.synelin.proximity.home.data;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.models.object.ObjectColloqHomeItem;

public class HomeItemColloqViewHolder extends BaseRecyclerViewHolder implements View.OnClickListener {

    private Button myColloq;

    private BaseTextView colloqText;

    public HomeItemColloqViewHolder(View view) {
        super(view);
        colloqText = ButterKnife.findById(view, R.id.colloqText);
        myColloq = ButterKnife.findById(view, R.id.myColloq);
        myColloq.setOnClickListener(this);
    }

    @Override
    public void fill(int position, Object data) {

        ObjectColloqHomeItem model = (ObjectColloqHomeItem) data;
        // A null model or null text leaves the text that was there before, which in a recycled row
        // is the previous item's text.
        if (model != null && model.text != null){
            colloqText.setText(model.text);
        }
    }

    @Override
    public void onClick(View view) {
        // Outside a HomeActivity the click has no effect.
        if (getContext() instanceof HomeActivity){
            ((HomeActivity)getContext()).menuView.selectItemById("7");
        }
    }
}
