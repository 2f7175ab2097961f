/*
 * Full-item holder in near mode: its image is sized from nearWidth at 16:9, and its title and
 * subtitle are hidden.
 */
package com.synelin.proximity.base.holder;

import android.view.View;

import com.synelin.proximity.models.ItemType;

public class AppItemNearHolder extends AppItemFullHolder {

    public AppItemNearHolder(View itemView) {
        super(itemView);
        itemType = ItemType.NEAR;
    }

}
