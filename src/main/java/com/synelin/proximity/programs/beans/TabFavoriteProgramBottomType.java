/*
 * Marks the bottom row of the favourites tab; the row uses the item_tab_favorite_bottom layout and
 * is always sticky.
 */
package com.synelin.proximity.programs.beans;

import com.synelin.proximity.R;

import tellh.com.stickyheaderview_rv.adapter.DataBean;
import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;

public class TabFavoriteProgramBottomType extends DataBean {
    /**
     * Always -1, so in every comparison this bean reports itself as the smaller one.
     */
    @Override
    public int compareTo(DataBean dataBean) {
        return -1;
    }

    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        return R.layout.item_tab_favorite_bottom;
    }

    @Override
    public boolean shouldSticky() {
        return true;
    }
}
