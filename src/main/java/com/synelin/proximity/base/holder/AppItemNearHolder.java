package com.synelin.proximity.base.holder;

import android.view.View;

public class AppItemNearHolder extends AppItemFullHolder {

    public AppItemNearHolder(View itemView) {
        super(itemView);
        itemType = 2;
    }

}
