/*
 * Shows an indoor map for one point of interest. onCreate sets the layout and menu, wires the
 * toolbar from the views inside the toolbar layout, then puts the embedded map fragment in indoor
 * mode and asks it to show the point and level from the intent once the map is ready.
 */
package com.synelin.proximity.map;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;

public class IndoorMapActivity extends AppToolbarActivity {

    private LinearLayout toolbarView = null;
    private BaseImageView toolBarBackground = null;
    private MapIKVFragment fragmentIkvMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base activity has them when it builds the screen.
        layoutId = R.layout.activity_indoor_map;
        menuId = R.menu.menu_main;
        super.onCreate(savedInstanceState);

        fragmentIkvMap = (MapIKVFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentIkvMap);
        findToolbarViewsFromAlias(toolbarView);
        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);
        initToolbar();

        fragmentIkvMap.setIndoor(true);
        // The point id falls back to 0 when the extra is missing, and the level string may be
        // null.
        fragmentIkvMap.showMapOnMapReady(getIntent().getIntExtra("poi_id", 0), getIntent().getStringExtra("map_level"));
    }

    @Override
    public void navigationClick() {
        finish();
    }

    /**
     * Copies the toolbar, background image, title and line views found in the given layout into
     * the inherited toolbar fields, and uses the layout itself as the toolbar background layout.
     */
    private void findToolbarViewsFromAlias(LinearLayout aliasLayout) {
        toolBar = (Toolbar) aliasLayout.findViewById(R.id.toolBar);
        toolBarBackground = (BaseImageView) aliasLayout.findViewById(R.id.toolBarBackground);
        toolBarLayoutBackground = aliasLayout;
        toolBarTitle = (BaseTextView) aliasLayout.findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) aliasLayout.findViewById(R.id.toolBarLine);
    }

    private void initToolbar() {
        setToolBarTitle(getText(R.string.map).toString(), true);
        ((View) toolBarTitle.getParent()).setVisibility(View.VISIBLE);
    }
}
