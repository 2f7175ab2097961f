/*
 * Binds the fixed top row of the favourites tab, inflating item_tab_favorite_top for
 * TabFavoriteProgramTopType beans and changing nothing at bind time. Its click handler does
 * nothing, and its long-click handler only consumes the event.
 */
package com.synelin.proximity.programs.beans;

import android.view.View;

import com.synelin.proximity.R;

import tellh.com.stickyheaderview_rv.adapter.StickyHeaderViewAdapter;
import tellh.com.stickyheaderview_rv.adapter.ViewBinder;

public class TabFavoriteTopBinder extends ViewBinder<TabFavoriteProgramTopType, TabFavoriteTopBinder.ViewHolder> implements View.OnLongClickListener, View.OnClickListener {
    private ViewHolder holder;
    private StickyHeaderViewAdapter adapter;


    @Override
    public ViewHolder provideViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    public void bindView(StickyHeaderViewAdapter adapter, ViewHolder holder, int position, TabFavoriteProgramTopType entity) {
      }

    /**
     * Returns true, which consumes a long press if this binder is set as the view's listener.
     */
    @Override
    public boolean onLongClick(View v) {

        return true;
    }

    @Override
    public void onClick(View v) {

    }




    @Override
    public int getItemLayoutId(StickyHeaderViewAdapter stickyHeaderViewAdapter) {
        // Returns the same layout id as TabFavoriteProgramTopType.
        return R.layout.item_tab_favorite_top;
    }



    /**
     * Holds no view references, since bindView fills nothing.
     */
    static class ViewHolder extends ViewBinder.ViewHolder {



        public ViewHolder(View rootView) {

            super(rootView);


        }
    }


}
