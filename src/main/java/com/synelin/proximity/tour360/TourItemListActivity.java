/*
 * Shows one tour item and its stations in a single-column list. onCreate reads contentId and
 * contentType from the launching intent, sets up the toolbar and requests the content. The
 * callback puts a header row for the whole response first and one row per station after it.
 * Activity results are passed on to a Facebook CallbackManager, and the toolbar navigation button
 * closes the screen.
 */
package com.synelin.proximity.tour360;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.holder.TechnologyItemImageViewHolder;
import com.synelin.proximity.base.holder.TourItemListViewHolder;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourItemListActivity extends AppToolbarActivity {

    /**
     * Created in onCreate; onActivityResult forwards every result to it so Facebook SDK callbacks
     * receive them.
     */
    public CallbackManager callbackManager;
    private BaseTextView title;
    private BaseTextView address;
    private BaseImageView image;
    private RecyclerView recyclerView;
    private LinearLayout toolbarView = null;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_tour_item_list;
        menuId = R.menu.menu_main;
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();

        contentId = getIntent().getStringExtra("contentId");
        contentType = getIntent().getStringExtra("contentType");
        // The toolbar views are looked up first so that toolBar and toolBarBackground hold values
        // when they are passed to createToolbarFromConfig.
        findToolbarViewsFromAlias(toolbarView);
        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);

        loadData();
    }

    /**
     * Finds the toolbar, its background image, title and line inside the given layout and stores
     * them in fields, some of them inherited. The layout must be non-null or the first lookup
     * throws.
     */
    private void findToolbarViewsFromAlias(LinearLayout toolbarLayoutBackground) {
        toolBar = (Toolbar) toolbarLayoutBackground.findViewById(R.id.toolBar);
        toolBarBackground = (BaseImageView) toolbarLayoutBackground
                .findViewById(R.id.toolBarBackground);
        this.toolBarLayoutBackground = toolbarLayoutBackground;
        toolBarTitle = (BaseTextView) toolbarLayoutBackground
                .findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) toolbarLayoutBackground
                .findViewById(R.id.toolBarLine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns one item per entry in objects.stations, each tagged with contentType. A missing
     * objects or stations key gives an empty list; a malformed entry gives null.
     */
    private List<BaseItem> getBaseItems(JSONObject json) {
        try {

            List<BaseItem> baseItems = new ArrayList<>();
            if (json.has("objects")) {
                JSONObject objectsJson = (JSONObject) json.get("objects");
                if (objectsJson.has("stations")) {

                    JSONArray stationsJson = objectsJson.getJSONArray("stations");
                    for (int i = 0; i < stationsJson.length(); i++) {

                        JSONObject stationJson = stationsJson.getJSONObject(i);
                        BaseItem item = new BaseItem(contentType, stationJson);
                        baseItems.add(item);
                    }
                }
            }

            return baseItems;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void loadData() {
        showLoading();
        // Requests the content by id and type in the app language and hands the response to
        // requestCallback.
        RequestManager.getContent(
                contentId,
                contentType,
                getString(R.string.lang),this).run(AppApplication.app,
                requestCallback);
    }

    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult requestSuccessResult) {

            // The whole response becomes the header item.
            BaseItem baseItem = new BaseItem(contentType, requestSuccessResult.getJsonObjectData());

            // classes, layouts and items are filled in step so that index i in each describes row
            // i: index 0 is the header, and indexes 1 onward are stations.
            ArrayList classes = new ArrayList();
            ArrayList<Integer> layouts = new ArrayList<>();
            List items = new ArrayList();

            // add header view
            classes.add(TechnologyItemImageViewHolder.class);
            layouts.add(R.layout.technology_image_item);
            items.add(baseItem);

            List<BaseItem> baseItems = getBaseItems(requestSuccessResult.getJsonObjectData());
            // A null or empty station list leaves only the header row.
            if (baseItems != null && baseItems.size() > 0)
                for (BaseItem baseItem1 : baseItems) {
                    classes.add(TourItemListViewHolder.class);
                    layouts.add(R.layout.tour_item_list);
                    items.add(baseItem1);
                }

            final BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, layouts, classes) {
                @Override
                public int getItemViewTypeFromObject(int position) {
                    return position;
                }
            };
            adapter.setRecyclerView(recyclerView);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(AppApplication.app, 1, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);

            // The loading indicator is hidden only after the list is in place; failures go to
            // onFail instead.
            hideLoading();
        }

        @Override
        public void onFail(RequestFailResult requestFailResult) {
            // Shows the error with a retry action that hides it and requests the content again.
            AppApplication.app.handleError(TourItemListActivity.this, null,
                    requestFailResult.toString(), true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideError();
                            loadData();
                        }
                    }
            );
        }
    };

    @Override
    public void navigationClick() {
        // The toolbar navigation button closes this screen.
        finish();
    }

}
