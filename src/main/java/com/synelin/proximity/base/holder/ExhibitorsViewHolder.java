/*
 * Plain container of public view references for an exhibitor row with a header; it has no behavior
 * of its own.
 */
package com.synelin.proximity.base.holder;

import android.widget.TextView;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;

public class ExhibitorsViewHolder {

    public BaseImageView exhibitorImage;
    public BaseTextView exhibitorTitle;
    public TextView headerView;
}
