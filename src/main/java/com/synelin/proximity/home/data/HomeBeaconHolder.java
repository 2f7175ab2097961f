/*
 * Renders a Section as the "near you" strip in a RecyclerView row. The background and title color
 * come from the section. Its items fill a one-row horizontal list of AppItemNearHolder cells whose
 * clicks go to the parent adapter's item click listener. A section with no items hides the layout.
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
import com.synelin.proximity.base.holder.AppItemNearHolder;
import com.synelin.proximity.models.Section;

public class HomeBeaconHolder extends BaseRecyclerViewHolder {

    private LinearLayout homeItemLayout = null;
    private BaseTextView homeItemText = null;
    private RecyclerView homeItemRecyclerView = null;

    public HomeBeaconHolder(View view) {
        super(view);
        // fill uses the three view fields, which are left for ViewFinder.findAll to set here.
        ViewFinder.findAll(this, view);
    }

    @Override
    public void fill(int position, final Object object) {
        final Section item = (Section) object;

        homeItemLayout.setBackgroundColor(GeneralUtils.getColorFromString(item.section_backgroundColor));
        homeItemText.setText(getContext().getString(R.string.highlights_near));

        // The text color changes only for a non-empty value. Otherwise the row keeps its current
        // color, which in a recycled row can be the one set by an earlier section.
        if (item.section_color != null && item.section_color.length() > 0) {
            homeItemText.setTextColor(GeneralUtils.getColorFromString(item.section_color));
        }


        // A new inner adapter is built on every bind, so a recycled row always shows the items of
        // its current section.
        if (item.items != null && item.items.size() > 0) {
            homeItemLayout.setVisibility(View.VISIBLE);
            BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(getContext(), Integer.valueOf(R.layout.view_base_image_item_layout), AppItemNearHolder.class);
            adapter.setRecyclerView(homeItemRecyclerView);
            homeItemRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
            homeItemRecyclerView.setAdapter(adapter);
            adapter.setItems(item.items);
            // getAdapter() must already be set on this holder, because its click listener is
            // reused for the inner cells.
            adapter.setOnItemClickListener(getAdapter().getOnItemClickListener());
        } else {
            homeItemLayout.setVisibility(View.GONE);
        }
    }
}
