/*
 * Row for a search parameter: a label plus a switch whose state is written straight to
 * preferences.
 */
package com.synelin.proximity.base.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.torroro.framework.util.Prefs;
import com.synelin.proximity.R;

public class SearchItemViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
    public TextView param;
    public Switch paramSwitch;

    public SearchItemViewHolder(View itemView) {
        super(itemView);

        param = (TextView) itemView.findViewById(R.id.param);
        paramSwitch = (Switch) itemView.findViewById(R.id.paramSwitch);

        // Registered once here, so the listener lives for the holder's lifetime, across every
        // rebind.
        paramSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getTag() != null)
            Prefs.getInstance(buttonView.getContext()).setBoolean(buttonView.getTag().toString(), isChecked);
    }
}
