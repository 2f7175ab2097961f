/*
 * Bottom-anchored dialog that lets the user pick an area and one of its levels from two vertical
 * lists, then reports the chosen positions to a NavigationViewController. The caller sets the
 * areas and the controller before showing it. onCreateView marks the first area and each area's
 * first level as selected, builds a map from area id to levels, and fills the area list. The level
 * list is filled by initLevels, and OK scans both adapters for the selected rows.
 */
package com.synelin.navigation.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.ikv.R;
import com.synelin.navi.model.AreaModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navigation.controllers.NavigationViewController;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.base.holder.SwitcherBuildingItemViewHolder;
import com.synelin.proximity.base.holder.SwitcherLevelItemHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildingSwitcherDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = BuildingSwitcherDialog.class.getSimpleName();

    private BaseRecyclerViewHolderAdapter buildingAdapter, levelAdapter;
    private List<AreaModel> areas = new ArrayList<>();
    /**
     * Built in onCreateView. Areas with no levels get no entry.
     */
    private Map<String, List<LevelModel>> levels;
    private NavigationViewController navigationViewController;

    /**
     * Must be called before the view is created, since onCreateView reads this list once.
     */
    public void setAreas(List<AreaModel> areas) {
        this.areas = areas;
    }

    public void setNavigationViewController(NavigationViewController navigationViewController) {
        this.navigationViewController = navigationViewController;
    }

    public static BuildingSwitcherDialog newInstance() {
        return new BuildingSwitcherDialog();
    }


    /**
     * No title and the custom switcher theme. Back or an outside tap closes the dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = R.style.SwitcherDialog;
        setStyle(style, theme);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        if(window != null) {
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }

        List<AreaModel> areaModels = new ArrayList<>();
        levels = new HashMap<String, List<LevelModel>>();
        // Selection flags are set on the caller's own model objects. Only the first area and the
        // first level of each area are set to true, and nothing is reset to false, so flags left
        // over from an earlier showing stay in place.
        for(int i = 0; i < areas.size(); i++) {
            AreaModel areaModel = areas.get(i);
            if(i == 0) {
                areaModel.setSelected(true);
            }
            areaModels.add(areaModel);
            if(areaModel.levels != null && areaModel.levels.size() > 0) {
                List<LevelModel> levelModels = new ArrayList<>();
                for(int j = 0; j < areaModel.levels.size(); j++) {
                    LevelModel levelModel = areaModel.levels.get(j);
                    if(j == 0) {
                        levelModel.setSelected(true);
                    }
                    levelModels.add(levelModel);
                }
                // Keyed by area id, which is what initLevels looks up.
                levels.put(areaModel.id, levelModels);
            }
        }

        View rootView = inflater.inflate(R.layout.activity_building_switcher, container, false);

        RecyclerView buildingRecyclerView = rootView.findViewById(R.id.buildingRecyclerView);
        RecyclerView levelRecyclerView = rootView.findViewById(R.id.levelRecyclerView);
        buildingAdapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.switcher_item, SwitcherBuildingItemViewHolder.class);
        levelAdapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.switcher_item, SwitcherLevelItemHolder.class);
        // Only the building adapter is given a reference to this dialog.
        buildingAdapter.setDialog(this);

        initRecyclerView(buildingRecyclerView, buildingAdapter);
        initRecyclerView(levelRecyclerView, levelAdapter);
        initBuildings(areaModels);

        BaseTextView ok = rootView.findViewById(R.id.ok);
        BaseTextView cancel = rootView.findViewById(R.id.cancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        return rootView;
    }

    private void initRecyclerView(RecyclerView recyclerView,
                                  BaseRecyclerViewHolderAdapter baseRecyclerViewHolderAdapter) {
        // Adapter click handling is turned off; each list is a one-column vertical grid with
        // dividers.
        baseRecyclerViewHolderAdapter.setOnClickEnabled(false);
        baseRecyclerViewHolderAdapter.setRecyclerView(recyclerView);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(AppApplication.app, 1, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), gridLayoutManager.getOrientation()));
        recyclerView.setAdapter(baseRecyclerViewHolderAdapter);
    }

    /**
     * Replaces the level rows with the levels of areaId. For an id with no entry the map returns
     * null, which is passed on unchanged.
     */
    public void initLevels(String areaId) {
        levelAdapter.setItems(levels.get(areaId));
    }

    private void initBuildings(List<AreaModel> areaModels) {
        buildingAdapter.setItems(areaModels);
    }

    @Override
    public void onClick(View view) {
        // OK reports the choice and then closes; Cancel closes without reporting anything.
        if(view.getId() == R.id.ok) {
            okPressed();
            dismiss();
        } else if(view.getId() == R.id.cancel) {
            dismiss();
        }
    }

    /**
     * Sends positions in the adapter lists, not model ids. Each scan takes the first selected row
     * and falls back to 0 when none is selected; for example, with areas A, B and C and only B
     * selected, areaId is 1. navigationViewController must have been set, because it is
     * dereferenced here.
     */
    private void okPressed() {
        int areaId = 0;
        int levelId = 0;
        for(int i = 0; i < buildingAdapter.getItemCount(); i++) {
            AreaModel areaModel = (AreaModel) buildingAdapter.getItem(i);
            if(areaModel.isSelected()) {
                areaId = i;
                break;
            }
        }
        for(int j = 0; j < levelAdapter.getItemCount(); j++) {
            if(((LevelModel)levelAdapter.getItem(j)).isSelected()) {
                levelId = j;
                break;
            }
        }
        navigationViewController.onLevelSwitcherClick(areaId, levelId);
    }
}
