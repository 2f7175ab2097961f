/*
 * Lets the user pick a building (area) and one of its levels from two single-column lists, then
 * hands the chosen ids back to the caller. Areas come from the NavigationEngine map info. The
 * starting choice comes from the "areaId" and "levelId" intent extras, and falls back to the first
 * building and its first level. Picking a building rebuilds the level list and resets the level
 * choice. The areaId and levelId fields always hold the current choice, which ok returns as result
 * extras; cancel closes without setting a result.
 */
package com.synelin.proximity.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torroro.framework.base.BaseActivity;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.navi.engine.NavigationEngine;
import com.synelin.navi.model.AreaModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.holder.SwitcherBuildingItemViewHolder;
import com.synelin.proximity.base.holder.SwitcherLevelItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapIKVActivity extends BaseActivity {
    private RecyclerView buildingRecyclerView = null;
    private RecyclerView levelRecyclerView = null;
    private BaseTextView ok = null,cancel = null;
    private BaseRecyclerViewHolderAdapter buildingAdapter,levelAdapter;
    private ConstraintLayout switcherRoot;
    /**
     * Current selection. Item clicks and initLevels update both, and ok writes them into the
     * result intent.
     */
    private String areaId, levelId;
    private List<AreaModel> areas = new ArrayList<>();
    /**
     * Maps each area id to a copy of that area's level list. Areas whose level list is null or
     * empty get no entry.
     */
    private Map<String,List<LevelModel>> levels;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.layoutId = R.layout.activity_building_switcher;
        super.onCreate(savedInstanceState);

        buildingRecyclerView = findViewById(R.id.buildingRecyclerView);
        levelRecyclerView = findViewById(R.id.levelRecyclerView);
        ok = findViewById(R.id.ok);
        cancel = findViewById(R.id.cancel);
        switcherRoot = findViewById(R.id.switcherRoot);
        areas = NavigationEngine.getInstance().getMapInfo().getAreasWithLevels();
        // as holds the same AreaModel objects as areas, so selection flags set through the
        // building adapter land on those objects.
        List<AreaModel> as = new ArrayList<>();
        levels = new HashMap<>();
        for (int i=0; i < areas.size(); i++){
            AreaModel area = areas.get(i);
            as.add(area);
            if(area.levels != null && area.levels.size() > 0){
                List<LevelModel> levels2 = new ArrayList<>();
                for (int j = 0; j < area.levels.size(); j++){
                    LevelModel l = area.levels.get(j);
                    levels2.add(l);
                }
                levels.put(area.id, levels2);
            }
        }
        buildingAdapter = new BaseRecyclerViewHolderAdapter(AppApplication.app,R.layout.switcher_item,SwitcherBuildingItemViewHolder.class);
        levelAdapter = new BaseRecyclerViewHolderAdapter(AppApplication.app,R.layout.switcher_item,SwitcherLevelItemHolder.class);
        initRecyclerView(buildingRecyclerView,buildingAdapter);
        initRecyclerView(levelRecyclerView,levelAdapter);

        addClick("cancel","ok");
        buildingAdapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Object data) {
                // Clears the flag on every building and sets it only on the one whose id matches
                // the clicked item, so when ids are unique exactly one stays selected.
                AreaModel src = (AreaModel)data;
                for (int i = 0; i < buildingAdapter.getItemCount(); i++){
                    AreaModel a = (AreaModel)buildingAdapter.getItem(i);
                    a.setSelected(false);
                    if(a.id.equals(src.id)){
                        areaId = a.id;
                        a.setSelected(true);
                    }
                }

                buildingAdapter.notifyDataSetChanged();
                // Passing null as the level id makes initLevels pick the new building's first
                // level, so the old level choice is dropped.
                initLevels(src.id,null);
            }
        });

        levelAdapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Object data) {
                // Same single-selection pass as for buildings, recording the clicked level's id in
                // levelId.
                LevelModel src = (LevelModel) data;
                for (int i = 0; i < levelAdapter.getItemCount(); i++){
                    LevelModel a = (LevelModel) levelAdapter.getItem(i);
                    a.setSelected(false);
                    if(a.id.equals(src.id)){
                        levelId = a.id;
                        src.setSelected(true);
                    }
                }

                levelAdapter.notifyDataSetChanged();
            }
        });


        // Buildings are loaded first because the selection pass below reads them back from the
        // adapter.
        initBuildings(as);
        areaId = getIntent().getStringExtra("areaId");
        levelId = getIntent().getStringExtra("levelId");
        // Without an areaId extra, the first building is chosen: for buildings A, B, C, areaId
        // becomes A's id and A is marked selected below.
        if(areaId == null)
            if(buildingAdapter.getItemCount() > 0)
                areaId = ((AreaModel) buildingAdapter.getItem(0)).id;
        // Marks only the first building whose id matches. If the requested id is not among them,
        // none is marked, but areaId keeps the requested value.
        if(areaId != null)
            for (int i = 0; i < buildingAdapter.getItemCount(); i++){
                if(((AreaModel)buildingAdapter.getItem(i)).id != null && ((AreaModel)buildingAdapter.getItem(i)).id.equals(areaId)) {
                    ((AreaModel) buildingAdapter.getItem(i)).setSelected(true);
                    break;
                }
            }
        buildingAdapter.notifyDataSetChanged();
        // With a null levelId this selects and records the first level of the chosen building.
        initLevels(areaId,levelId);

        // post defers the change to a later turn of the UI thread, after onCreate returns. clone
        // copies the root's current constraints, only this list's height is switched to
        // WRAP_CONTENT, and applyTo writes them back.
        buildingRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ConstraintSet set = new ConstraintSet();
                set.clone(switcherRoot);
                set.constrainHeight(R.id.buildingRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);
                set.applyTo(switcherRoot);
            }
        });

        // Same height change for the level list, applied to the root separately.
        levelRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ConstraintSet set = new ConstraintSet();
                set.clone(switcherRoot);
                set.constrainHeight(R.id.levelRecyclerView, ViewGroup.LayoutParams.WRAP_CONTENT);
                set.applyTo(switcherRoot);
            }
        });
    }

    @Override
    protected void onViewClicked(View v) {
        switch(v.getId()){
            case R.id.ok:
                // Reuses the launching intent, so its other extras travel back along with the
                // chosen ids.
                Intent i = getIntent();
                i.putExtra("areaId", areaId);
                i.putExtra("levelId", levelId);
                setResult(RESULT_OK, i);
                finish();
                break;
            // Finishing without setResult leaves the caller with RESULT_CANCELED.
            case R.id.cancel:
                finish();
                break;
        }
    }


    private void initRecyclerView(RecyclerView recyclerView, BaseRecyclerViewHolderAdapter adapter){
        adapter.setRecyclerView(recyclerView);
        // One span in vertical orientation lays the items out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(AppApplication.app, 1, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

    }

    /**
     * Clears the flags on the items already in the adapter before replacing them with list.
     */
    private void initBuildings(List<AreaModel> list){
        for(int i = 0; i < buildingAdapter.getItemCount(); i++)
            ((AreaModel)buildingAdapter.getItem(i)).setSelected(false);
        buildingAdapter.setItems(list);
    }


    /**
     * Loads the levels of area aid and selects level lid, or the first level when lid is null. A
     * null aid uses the first area's levels; otherwise the area is looked up in the map info. Any
     * exception thrown there is swallowed and skips setItems, so the adapter keeps its previous
     * items.
     */
    public void initLevels(String aid, String lid){
        try
        {
            if(aid == null && areas != null && areas.size() > 0)
                levelAdapter.setItems(areas.get(0).levels);
            else
                levelAdapter.setItems(NavigationEngine.getInstance().getMapInfo().getAreaById(aid).levels);
        }
        catch(Exception ex)
        {}


        // Clears every level flag so that only the match found below stays selected.
        for(int i = 0; i < levelAdapter.getItemCount(); i++)
            ((LevelModel) levelAdapter.getItem(i)).setSelected(false);

        if(levelAdapter.getItemCount() > 0){
            // Only a null lid changes levelId; the loop below compares against the levelId field,
            // not lid. After a building click, levelId becomes that building's first level id.
            if(lid == null) {
                this.levelId = ((LevelModel) levelAdapter.getItem(0)).id;
            }

            for(int i = 0; i < levelAdapter.getItemCount(); i++) {
                // Marks the first level whose id matches. If none matches, no level is shown as
                // selected while levelId keeps its value.
                if(((LevelModel)levelAdapter.getItem(i)).id.equals(levelId))
                {
                    ((LevelModel) levelAdapter.getItem(i)).setSelected(true);
                    break;
                }
            }
        }
        levelAdapter.notifyDataSetChanged();
    }


}
