/*
 * Shows a single-column list of event entries in a fragment, with each entry opening a provider
 * screen when tapped. setData must be given a Map holding a "tmain" list of ConfigVhsEventItem
 * before the view is created, because onViewCreated runs setup, which casts and reads it straight
 * away. setup turns each event into a BaseItem in the app's current language, gives the list to a
 * BaseRecyclerViewHolderAdapter with a reversed layout and a divider, and wires clicks to
 * NavigationUtils. The layout and divider choices both go through isGrid.
 */
package com.synelin.vhsapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.ikv.R;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.decoration.AppDoubleDecoration;
import com.synelin.proximity.base.decoration.AppHorizontalDecoration;
import com.synelin.proximity.base.holder.AppItemFullHolder;
import com.synelin.proximity.common.IDataUpdate;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.config.ConfigVhsEventItem;
import com.synelin.vhsapp.api.model.TodayEventHolderType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TodayCategoryFragment extends AppFragment implements IDataUpdate {

    private RecyclerView recyclerView = null;
    /**
     * Raw payload from setData, read through casts by the getters below, so any other type or a
     * missing key fails only when setup runs.
     */
    private Object data = null;

    /**
     * Rebuilt on each setup call; this is the list the adapter shows.
     */
    private List<BaseItem> items = null;

    public TodayCategoryFragment() {
        layoutId = R.layout.fragment_item_sub;
    }

    @Override
    public void onViewCreated(View itemView, Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        // Runs as soon as the view exists, so data must already have been set.
        setup();

    }

    private TodayEventHolderType getEventItems() {
        // Returns null when the "tdetail" key is absent; the cast throws if the value is another
        // type.
        return ((TodayEventHolderType) ((Map) data).get("tdetail"));
    }
    private ArrayList<ConfigVhsEventItem> getMainItems() {
        // Unchecked cast: a null value here makes the for-each in setup throw.
        return ((ArrayList<ConfigVhsEventItem>) ((Map) data).get("tmain"));
    }

    @Override
    public void setData(Object data) {
        this.data = data;
    }

    private void setup() {
        items = new ArrayList<>();
        for(ConfigVhsEventItem item : getMainItems()) {
            // The title is set again from the event's own per-language map, so the shown text
            // comes from item.title for the current language, whatever toBaseItem put there.
            BaseItem baseItem = item.toBaseItem(AppApplication.app.getCurrentLanguage());
            baseItem.title = item.title.get(AppApplication.app.getCurrentLanguage());
            items.add(baseItem);
        }
        BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.view_base_image_item_layout, AppItemFullHolder.class);
        adapter.setRecyclerView(recyclerView);

        // The last argument turns on reverseLayout, so the first event in "tmain" is drawn at the
        // bottom of the list and the last one at the top.
        recyclerView.setLayoutManager(new GridLayoutManager(AppApplication.app, getSpanCount(), GridLayoutManager.VERTICAL, true));

        recyclerView.addItemDecoration(getItemDecoration());


        recyclerView.setAdapter(adapter);
        // Items are given after the adapter is attached, so the first bind already sees the full
        // list.
        adapter.setItems(items);
        adapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Object item) {

                BaseItem baseItem = (BaseItem) item;


                Integer contentId = baseItem.customProviderId;
                String contentTitle = baseItem.title;

                // Items with no custom provider id do nothing when tapped; the others start the
                // GENERAL action with the id and title as extras, using a new-task flag because
                // the context is the application, not an activity.
                if(contentId != null)
                    NavigationUtils.create()
                            .setContext(AppApplication.app)
                            .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addData("providerId", contentId)
                            .addData("contentTitle", contentTitle)
                            .setAction("com.synelin.ikv.GENERAL")
                            .navigate();
            }


        });

    }

    private int getSpanCount() {
        // Always 1 while isGrid returns false.
        return isGrid() ? 2 : 1;
    }

    private RecyclerView.ItemDecoration getItemDecoration() {
        if (isGrid()) {
            // The dimension is already in pixels from getDimension and goes through the dp
            // conversion once more, so the gap is that value scaled by density.
            int gridMargin = (int) GeneralUtils.convertDpToPixel(getResources().getDimension(R.dimen.item_list_padding), AppApplication.app);
            return new AppDoubleDecoration(gridMargin);
        } else {
            String colorStr = ConfigManager.getInstance().getConfig(AppApplication.app).listSeparator;
            // When the config has no separator colour, the toolbar background colour is used for
            // the divider instead.
            if (colorStr == null) {
                colorStr = ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor;
            }

            return new AppHorizontalDecoration(ContextCompat.getDrawable(AppApplication.app, R.drawable.item_decoration_divider), GeneralUtils.getColorFromString(colorStr));
        }
    }

    private boolean isGrid() {
        // This constant decides both the span count and the decoration; with false the grid
        // branches never run.
        return false;
    }

}
