/*
 * Shows a vertical list of the BaseItem stations passed in the intent extra named stations, under
 * a back-arrow toolbar titled with the 360 string. onCreate sets up the toolbar, then builds a
 * single-column grid of tour item rows with 10-unit vertical spacing and fills it. Navigation
 * clicks close the screen.
 */
package com.synelin.proximity.programs;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.decoration.VerticalSpaceItemDecoration;
import com.synelin.proximity.base.holder.TourItemListViewHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.List;

public class Stations360Activity extends AppToolbarActivity {

    private LinearLayout toolbarView = null;
    private BaseImageView toolBarBackground = null;
    private RecyclerView recyclerView = null;


    private List<BaseItem> baseItems;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and menu ids are assigned before super.onCreate so that they are already set
        // while the base activity's creation runs.
        layoutId = R.layout.activity_360_stations;
        menuId = R.menu.menu_main;
        super.onCreate(savedInstanceState);
        findToolbarViewsFromAlias(toolbarView);
        createToolbarFromConfig(R.drawable.ic_back ,toolBar,toolBarBackground);
        initToolbar();
        // The extra must hold a serialized List of BaseItem; the adapter shows it as given.
        baseItems = (List<BaseItem>) getIntent().getSerializableExtra("stations");

        BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.tour_item_list, TourItemListViewHolder.class);
        adapter.setOnClickEnabled(true);
        adapter.setRecyclerView(recyclerView);
        // A grid with one column in vertical orientation lays its rows out like a plain list.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(AppApplication.app, 1,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
        recyclerView.setAdapter(adapter);

        adapter.setItems(baseItems);
    }

    @Override
    public void navigationClick() {
        // Navigation clicks close this activity and return to whatever started it.
        finish();
    }

    /**
     * Looks up the toolbar, background image, title and line views inside the given layout and
     * stores them in the inherited toolbar fields, with the layout itself as the layout
     * background; toolBar and toolBarBackground are then passed to createToolbarFromConfig.
     */
    private void findToolbarViewsFromAlias(LinearLayout toolbarBackground) {


        toolBar = (Toolbar) toolbarBackground.findViewById(R.id.toolBar);
        toolBarBackground =(BaseImageView)  toolbarBackground.findViewById(R.id.toolBarBackground);
        toolBarLayoutBackground = toolbarBackground;
        toolBarTitle = (BaseTextView) toolbarBackground.findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) toolbarBackground.findViewById(R.id.toolBarLine);

    }

    /**
     * Sets the title from the 360 string resource and makes the title's parent view visible.
     */
    private void initToolbar() {
        setToolBarTitle(getText(R.string._360).toString(), true);
        ((View) toolBarTitle.getParent()).setVisibility(View.VISIBLE);
    }
}
