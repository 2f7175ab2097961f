/*
 * Shows a one-column list of content items taken from a VhsContent.VhsContentAdapter's distinct
 * set, or from a list given directly. setData may arrive before or after the view exists: it
 * stores the items and only redraws once setup, run from onViewCreated, has created the
 * RecyclerView adapter. An empty or null list clears the rows. Tapping an item opens the category
 * screen with its id, type, title and the item itself.
 */
package com.synelin.vhsapp.fragments.custom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.ikv.R;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.decoration.AppDoubleDecoration;
import com.synelin.proximity.base.decoration.AppHorizontalDecoration;
import com.synelin.proximity.base.holder.AppItemFullHolder;
import com.synelin.proximity.common.IDataUpdate;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.vhsapp.api.VhsContent;

import java.util.List;

public class ListFragment extends AppFragment implements BaseRecyclerViewHolderAdapter.OnItemClickListener, IDataUpdate {
    private RecyclerView recyclerView = null;
    private BaseRecyclerViewHolderAdapter adapter;
    private List<BaseItem> items;
    private Bundle config;
    private VhsContent.VhsContentAdapter dataAdapter;


    public ListFragment(){
        layoutId = R.layout.fragment_item_sub;
    }


    public void setConfig(Bundle config) {
        this.config =config;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setup creates the adapter and then calls refreshView, so items given by an earlier
        // setData appear as soon as the view exists.
        setup();
    }

    void setup() {
        //RecyclerView/Adapter init
        adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.view_base_image_item_layout, AppItemFullHolder.class);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(AppApplication.app, getSpanCount(), GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(getItemDecoration());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this);

        //Load data
        refreshView();
    }

    @Override
    public void onItemClicked(Object arg0) {
        // Logs the clicked object's class name; only a BaseItem leads to navigation, with id and
        // type turned into strings.
        Log.d(getClass().getSimpleName(), "object clicked: " + arg0.getClass().getSimpleName());

        if (arg0 instanceof BaseItem) {
            BaseItem ch = (BaseItem) arg0;
            NavigationUtils.create()
                    .setContext(AppApplication.app)
                    .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addData("contentId", ch.id + "")
                    .addData("contentType", ch.type + "")
                    .addData("contentTitle", ch.title)
                    .addData("baseItem", ch)
                    .setAction(AppGlobals.CATEGORY_ACTION)
                    .navigate();
        }
    }

    @Override
    public void setData(Object data) {
        // The whole conversion sits in one try block, so a failed cast or a failure inside the
        // content adapter is logged and the previous items stay in place.
        try {
            if (data instanceof VhsContent.VhsContentAdapter) {
                this.dataAdapter = (VhsContent.VhsContentAdapter)data;
                // getDistinct may return null; the tag loop below is guarded for that, and
                // refreshView treats it as empty.
                this.items = this.dataAdapter.getDistinct();

                boolean showTags = true;
                // The "showTags" entry in the config bundle, default true, overrides tagsEnabled
                // on each returned item.
                if(this.config != null)
                    showTags = this.config.getBoolean("showTags", true);

                //Override Show Tags based on configuration
                if(this.items != null) {
                    for (BaseItem i : this.items)
                        i.tagsEnabled = showTags;
                }
            } else this.items = (List<BaseItem>) data;
        }catch (Exception e){e.printStackTrace();}

        //Do we have an initialized view?
        if(adapter != null)
            refreshView();
    }

    /**
     * A null or empty list clears the adapter by passing null and reports no data; otherwise the
     * items are bound, so three items give count 3 and three rows.
     */
    void refreshView() {
        int count = 0;
        if(this.items != null) count = this.items.size();

        if (count == 0) {
            adapter.setItems(null);
            adapter.notifyDataSetChanged();
            showNoData(true);
            return;
        }
        showNoData(false);

        adapter.setItems(this.items);
        adapter.notifyDataSetChanged();
    }

    private int getSpanCount() {
        return isGrid() ? 2 : 1;
    }

    private RecyclerView.ItemDecoration getItemDecoration() {
        if (isGrid()) {
            return new AppDoubleDecoration((int) GeneralUtils.convertDpToPixel(getResources().getDimension(R.dimen.item_list_padding), AppApplication.app));
        } else {
            // The divider uses the configured listSeparator colour, falling back to the toolbar
            // background colour when none is set.
            String separatorColor = ConfigManager.getInstance().getConfig(AppApplication.app).listSeparator;
            if (separatorColor == null)
                separatorColor = ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor;
            return new AppHorizontalDecoration(ContextCompat.getDrawable(AppApplication.app, R.drawable.item_decoration_divider), GeneralUtils.getColorFromString(separatorColor));
        }
    }

    private boolean isGrid() {
        return false;
    }

    void showNoData(boolean show) {
        return;
    }
}
