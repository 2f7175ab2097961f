/*
 * List adapter for the menu that remembers one selected row index for its view holders to read.
 */
package com.synelin.proximity.menu;

import android.content.Context;

import com.torroro.framework.base.listview.BaseListViewHolderAdapter;

import java.util.ArrayList;

public class MenuAdapter extends BaseListViewHolderAdapter {

    private int selectedItem = 0;     // Selected Item

    public MenuAdapter(Context context, int layout, Class classObjectT) {
        super(context, layout, classObjectT);
    }

    public MenuAdapter(Context context, ArrayList<Integer> layouts, ArrayList<Class> classesT) {
        super(context, layouts, classesT);
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    /**
     * Redraws the rows so the holders pick up the new selection.
     */
    public void setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    @Override
    public int  getItemViewTypeFromObject(int position) {
        // With several layouts, each position is its own view type, which keeps row i on layout i
        // of the aligned lists.
        return layoutIds.size() == 1 ? 0 : position;
    }
}
