/*
 * Binds a letter header row by showing its item object, which must be a String, in the tvLetter
 * text view.
 */
package com.synelin.proximity.myevents.data;

import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;

public class LetterHeaderItemViewHolder extends BaseRecyclerViewHolder {
    private BaseTextView tvLetter;
    private String letter;

    public LetterHeaderItemViewHolder(View itemView) {
        super(itemView);

        this.tvLetter = itemView.findViewById(R.id.tvLetter);
    }

    @Override
    public void fill(int position, Object object) {
        itemView.setVisibility(View.VISIBLE);
        // A non-String item throws ClassCastException here, and letter keeps the last text that
        // was bound.
        letter = (String) object;
        this.tvLetter.setText(letter);
    }

}
