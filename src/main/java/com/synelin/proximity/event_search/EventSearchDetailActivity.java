/*
 * Shows the search results passed in by the search activity inside an OrderedEventsFragment.
 * onCreate reads the baseItem and toolbarTitle extras, binds and configures the toolbar, clears
 * the fragment back stack and places the fragment in the searchContent container. Activity results
 * are forwarded to a Facebook CallbackManager created in onCreate, which must exist before any
 * result arrives.
 */
package com.synelin.proximity.event_search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.myevents.OrderedEventsFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the results of an event search.
 */
public class EventSearchDetailActivity extends AppToolbarActivity {

    public CallbackManager callbackManager;

    private LinearLayout toolbarView = null;
    private Toolbar toolBar = null;
    private BaseImageView toolBarBackground = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, as in the search activity.
        layoutId = R.layout.activity_search_detail;
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        // Read as a Serializable extra; with no baseItem extra the fragment receives null.
        BaseItem baseItem = (BaseItem) getIntent().getSerializableExtra("baseItem");
        String toolbarTitle = getIntent().getStringExtra("toolbarTitle");
        findToolbarViewsFromAlias(toolbarView);

        try {
            createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);
        } catch (Exception ex) {
        }
        setToolBarTitle(toolbarTitle, true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        OrderedEventsFragment fragment = OrderedEventsFragment.newInstance(baseItem);
        // Popping inclusively with a null name empties the whole back stack, so only the new
        // fragment remains.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment's simple class name is its tag, so it can later be found with
        // findFragmentByTag.
        transaction.replace(R.id.searchContent, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }

    /**
     * To initialize the toolbar Views.
     *
     * @param toolBarLayoutBackground layout that holds the toolbar views
     */
    private void findToolbarViewsFromAlias(LinearLayout toolBarLayoutBackground) {
        toolBar = (Toolbar) toolBarLayoutBackground.findViewById(R.id.toolBar);
        toolBarBackground = (BaseImageView) toolBarLayoutBackground.findViewById(R.id.toolBarBackground);
        // Besides the local toolbar fields, this fills the layout, title and line fields inherited
        // from the base activity.
        this.toolBarLayoutBackground = toolBarLayoutBackground;
        toolBarTitle = (BaseTextView) toolBarLayoutBackground.findViewById(R.id.toolBarTitle);
        toolBarLine = (TextView) toolBarLayoutBackground.findViewById(R.id.toolBarLine);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets callbacks registered on this CallbackManager receive their results.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads objects.stations into items; missing keys give an empty list, and a JSON error, such
     * as stations not being an array, gives null.
     */
    private List<BaseItem> getBaseItems(JSONObject jsonObject) {
        List<BaseItem> baseItems = null;
        try {
            baseItems = new ArrayList<BaseItem>();
            if (jsonObject.has("objects")) {
                JSONObject jsonObject1 = (JSONObject) jsonObject.get("objects");
                if (jsonObject1.has("stations")) {
                    JSONArray jsonArray = jsonObject1.getJSONArray("stations");

                    // Each array entry becomes one item built with the inherited contentType.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        baseItems.add(new BaseItem(contentType, jsonArray.getJSONObject(i)));
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            baseItems = null;
        }
        return baseItems;
    }

    /**
     * To handle the back button press function call.
     */
    @Override
    public void navigationClick() {
        finish();
    }
}
