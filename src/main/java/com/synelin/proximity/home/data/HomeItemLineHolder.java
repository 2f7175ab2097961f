/*
 * Renders a Section as a titled horizontal strip. The headline and colors come from the section,
 * and its items are shown through AppItemHorizontalHolder cells whose clicks go to the parent
 * adapter's listener. The "all" label reports the uppercased headline, the items and the section
 * id to a HomeItemLineHolderListener. HomeAdapter sets that listener on each holder it creates.
 */
package com.synelin.proximity.home.data;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolder;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.ViewFinder;
import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.AppItemHorizontalHolder;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.Section;

import java.util.ArrayList;

public class HomeItemLineHolder extends BaseRecyclerViewHolder {

    private LinearLayout homeItemLayout = null;
    private BaseTextView homeItemText = null;
    private BaseTextView homeItemTextAll = null;
    private RecyclerView homeItemRecyclerView = null;
    private HomeItemLineHolderListener homeItemLineHolderListener;

    public HomeItemLineHolder(View view) {
        super(view);
        ViewFinder.findAll(this, view);
    }

    @Override
    public void fill(int position, Object object) {
        final Section item = (Section) object;

        homeItemLayout.setBackgroundColor(GeneralUtils.getColorFromString(item.section_backgroundColor));
        // A null headline is shown as an empty title.
        homeItemText.setText(item.headline == null ? "" : item.headline);
        homeItemText.setTextColor(GeneralUtils.getColorFromString(item.section_color));

        // A new click listener is attached on each bind and captures the current section, so a
        // recycled row reports the section it was last bound to.
        homeItemTextAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called without a check, so it must be set before the label can
                // be clicked. The section id arrives as typeId.
                homeItemLineHolderListener.onAll(item.headline == null ? "" : item.headline.toUpperCase(), item.items, item.id);
            }
        });

        // When items is null, the recycler keeps whatever adapter it had from an earlier bind.
        if (item.items != null) {
            ArrayList<BaseItem> objectInfoEvents = item.items;

            BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(getContext(), Integer.valueOf(R.layout.view_base_image_item_layout), AppItemHorizontalHolder.class);
            adapter.setRecyclerView(homeItemRecyclerView);
            // A span count of 1 with HORIZONTAL orientation gives one sideways-scrolling row.
            homeItemRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
            homeItemRecyclerView.setAdapter(adapter);
            adapter.setItems(objectInfoEvents);
            // getAdapter() must be set on this holder; HomeAdapter sets it right after creation.
            adapter.setOnItemClickListener(getAdapter().getOnItemClickListener());
        }
    }

    public void setHomeItemLineHolderListener(HomeItemLineHolderListener homeItemLineHolderListener) {
        this.homeItemLineHolderListener = homeItemLineHolderListener;
    }

    /**
     * onAll receives the uppercased headline (empty when there is none), the section's own item
     * list and the section id.
     */
    public interface HomeItemLineHolderListener {
        void onAll(String homeItemText, ArrayList<BaseItem> items, String typeId);
    }
}
