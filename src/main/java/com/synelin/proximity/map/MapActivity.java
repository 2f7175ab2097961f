/*
 * Hosts one map screen whose implementation is picked at runtime. onCreate sets up the beacon
 * banner handler and toolbar and reads an optional title and item list from the intent. addData
 * then builds the chosen map fragment with those items and places it in the map container.
 */
package com.synelin.proximity.map;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseImageView;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.home.data.HomeBeaconHandler;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;

public class MapActivity extends AppToolbarActivity {

    private BaseImageView toolBarBackground = null;
    private Toolbar toolBar = null;
    private ArrayList<BaseItem> items = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_map;
        menuId = R.menu.menu_main;
        super.onCreate(savedInstanceState);

        homeBeaconHandler = new HomeBeaconHandler(this, findViewById(R.id.beaconLayout));

        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);

        if (getIntent().hasExtra("title"))
            setToolBarTitle((String) getIntent().getSerializableExtra("title"), true);

        if (getIntent().hasExtra("data")) {
            // Left null when no data extra is passed, and that null is forwarded to the fragment
            // unchanged.
            items = (ArrayList<BaseItem>) getIntent().getSerializableExtra("data");
        }
        addData();
    }

    @Override
    public void addData() {
        FragmentManager fm = getSupportFragmentManager();
        BaseFragment fragment = null;
        Bundle args = new Bundle();
        // Arguments shared by every map variant: the inherited content id, the fixed type "map"
        // and the item list.
        args.putString("id", contentId);
        args.putString("type", "map");
        args.putSerializable("data", items);
        String mapType = ConfigManager.getInstance().getConfig(AppApplication.app).mapType;
        // The app-level navigation flag takes priority over the configured map type; otherwise
        // "beacon" and "gps" pick their fragments, and any other value falls back to
        // MapNavigationFragment.
        if (AppApplication.app.getConfig().useXONavigation) {
            fragment = new XOMapNavigationFragment();
        } else {
            if (mapType.equals("beacon")) {
                fragment = new MapFragment();
            } else if (mapType.equals("gps")) {
                fragment = new MapGpsFragment();
            } else {
                fragment = new MapNavigationFragment();
            }
        }
        fragment.setArguments(args);
        // Clearing the whole back stack first means repeated addData calls leave one map fragment
        // and no stale entries.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.mapContent, fragment, fragment.getClass().getSimpleName());
        ft.commit();
    }

    @Override
    public void navigationClick() {
        finish();
    }
}
