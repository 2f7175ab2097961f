/*
 * Shows the BaseItem list passed in the "baseItems" extra as a single-column RecyclerView of
 * KeyTopicItemHolder rows. Across recreation the list is not written into the Bundle.
 * onSaveInstanceState instead stores a State object in an app-wide map under a newly generated id
 * and saves only that id. When a matching entry exists, onCreate uses it in place of the intent
 * extra. Activity results are handed to a Facebook CallbackManager.
 */
package com.synelin.proximity.speakers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.facebook.CallbackManager;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.base.views.BaseImageView;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.holder.KeyTopicItemHolder;
import com.synelin.proximity.models.BaseItem;

import java.util.List;

public class MoreSpeaksInActivity extends AppToolbarActivity {

    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;

    private RecyclerView recyclerView = null;

    private List<BaseItem> baseItems;

    private BaseItem baseItem;
    public CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        layoutId = R.layout.activity_speaksin;
        menuId = R.menu.menu_main;

        // Read before super.onCreate. This is an unchecked cast, and the value is null when the
        // extra is absent.
        baseItems = (List<BaseItem>) getIntent().getSerializableExtra("baseItems");


        super.onCreate(savedInstanceState);

        // Must exist before onActivityResult can forward a result to it.
        callbackManager = CallbackManager.Factory.create();

        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);

        setToolBarTitle(getString(R.string.Speaks_in), true);


        // A restored State takes priority over the intent extra; if no entry matches the id, the
        // extra read above is kept.
        if (savedInstanceState != null && savedInstanceState.containsKey("saveInstanceId")) {
            State state = AppApplication.app.moreSpeaksInActivityStates.get(savedInstanceState.getInt("saveInstanceId"));
            if (state != null) {
                baseItems = state.baseItems;
                baseItem = state.baseItem;
            }
        }

        loadData(baseItems);

    }

    /**
     * Holds references to the list and the item, not copies, while they sit in AppApplication's
     * map.
     */
    public static class State {
        private List<BaseItem> baseItems;
        private BaseItem baseItem;

        public State(BaseItem baseItem, List<BaseItem> baseItems) {
            this.baseItem = baseItem;
            this.baseItems = baseItems;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each save gets a new id, so every save adds one more entry to the map.
        int id = AppApplication.app.generateSaveInstanceID();
        State state = new State(baseItem, baseItems);
        AppApplication.app.moreSpeaksInActivityStates.put(id, state);
        outState.putInt("saveInstanceId", id);
    }

    /**
     * The parameter hides the field of the same name; the caller passes the field.
     */
    private void loadData(List<BaseItem> baseItems) {
        //initial recyclerView Adapter
        final BaseRecyclerViewHolderAdapter recyclerViewAdapter
                = new BaseRecyclerViewHolderAdapter(AppApplication.app,
                R.layout.stations_list_item,
                KeyTopicItemHolder.class);
        recyclerViewAdapter.setRecyclerView(recyclerView);
        // A GridLayoutManager with a span count of 1 and vertical orientation lays rows out as a
        // plain vertical list.
        GridLayoutManager linearLayoutManager
                = new GridLayoutManager(AppApplication.app, 1,
                GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Divider lines are added only when the isTablet resource is false.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            DividerItemDecoration itemDecor = new DividerItemDecoration(recyclerView.getContext(),
                    linearLayoutManager.getOrientation());
            recyclerView.addItemDecoration(itemDecor);
        }

        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerViewAdapter.setItems(baseItems);

        recyclerViewAdapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
            @Override
            public void onItemClicked(Object item) {
                BaseItem baseItem = (BaseItem) item;
                Log.d("lol", ": ");
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Hands the result to the Facebook SDK callback manager after the base class has handled
        // it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void navigationClick() {
        finish();
    }

}
