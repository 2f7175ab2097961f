/*
 * Lets the user search events by typed text or by tapping a tag, then opens a results screen.
 * onCreate fills the search box from an optional data extra, loads tags from the server into a
 * flow layout, and routes clicks from the close button, the search button and the tags to
 * onViewClicked. searchClicked either requests events online, with the answer handled by
 * requestCallback, or in offline mode scans JSON files stored on the device through addData. Both
 * paths fill the baseItem field and pass it to addItems, which forwards it to the detail activity
 * and finishes this one. Text from the extra and from tapped tags is also logged to the server.
 */
package com.synelin.proximity.event_search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseAutoCompleteTextView;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.Dialogs;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.common.components.FlowLayout;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventSearchActivity Searching activity for events.
 */
public class EventSearchActivity extends AppToolbarActivity {

    private BaseImageView toolBarBackground = null;
    private Toolbar toolBar = null;
    private BaseAutoCompleteTextView baseEditText = null;
    private ImageButton closeButton;
    private ImageButton smallSearchBtn;
    private BaseFragment fragment;
    private FlowLayout baseItem_tagsHolder;
    private RecyclerView recyclerView;
    private BaseItem baseItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout id is already in place when the base activity
        // runs.
        layoutId = R.layout.activity_event_search;
        super.onCreate(savedInstanceState);

        try {
            createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);
        } catch (Exception ex) {
        }

        // A caller may pass starting search text as the data extra; it is shown and logged, but no
        // search starts.
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            baseEditText.setText(data);
            logSearchText(data);
        }

        Request request = RequestManager.getAllEventTags(getString(R.string.lang));
        request.run(AppApplication.app, new RequestCallback() {
            @Override
            public void onSuccess(RequestSuccessResult successResult) {
                // The response is wrapped under the tags key; missing or empty tags give an empty
                // tagList.
                BaseItem baseItem = new BaseItem("tags", successResult.getJsonObjectData());

                List<String> tagList = new ArrayList<>();
                if (baseItem.items != null && baseItem.items.get("tags") != null
                        && baseItem.items.get("tags").size() > 0) {
                    for (BaseItem item : baseItem.items.get("tags")) {
                        tagList.add(item.title);
                    }
                }

                showTags(EventSearchActivity.this, tagList, baseItem_tagsHolder, getResources().getColor(android.R.color.white), R.drawable.rounded_bg_green);

                // Every tag view sends its clicks to this activity, where onViewClicked treats any
                // view other than the two buttons as a tag TextView.
                for (int i = 0; i < baseItem_tagsHolder.getChildCount(); i++) {
                    ((TextView) baseItem_tagsHolder.getChildAt(i)).setOnClickListener(EventSearchActivity.this);
                }
            }

            @Override
            public void onFail(RequestFailResult failResult) {
            }
        });

        baseEditText.setListeners(false, true, false);
        baseEditText.setActionListener(new BaseAutoCompleteTextView.ActionListener() {
            @Override
            public void onAction(String value) {
                searchClicked();
            }

            @Override
            public void onTextChange(String value) {

            }
        });

        addClick("closeButton", "smallSearchBtn");
    }


    private void searchClicked() {
        // Empty input does nothing: no loader and no request.
        if (!baseEditText.isEmpty()) {
            showLoading();
            baseEditText.removeKeyBoard();
            if (!AppApplication.app.isOfflineMode()){
                RequestManager.getEvents(getString(R.string.lang), this).run(AppApplication.app, requestCallback);
            } else {
                showLoading();
                baseEditText.removeKeyBoard();
                // Offline mode searches the locally stored JSON files for the current text instead
                // of calling the server.
                addData(baseEditText.getText().toString());
            }
        }
    }


    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult successResult) {
            hideLoading();
            ArrayList<BaseItem> listData = new BaseItem().getArray(successResult.getJsonArrayData());
            baseItem = new BaseItem();
            baseItem.items = new LinkedHashMap<>();
            // The results sit under a single search key, so items is never empty here and addItems
            // always opens the detail screen, even for zero results.
            baseItem.items.put("search", listData);
            addItems();
        }

        @Override
        public void onFail(RequestFailResult failResult) {
            hideLoading();
            showError();
        }
    };

    @Override
    protected void onViewClicked(View view) {
        if (view.getId() == R.id.closeButton) {
            navigationClick();
        } else if (view.getId() == R.id.smallSearchBtn) {
            searchClicked();
        } else {
            // A tapped tag's text goes into the search box, is searched and is logged.
            String text = ((TextView) view).getText().toString();
            baseEditText.setText(text);
            searchClicked();
            logSearchText(text);
        }
    }


    private void logSearchText(String searchText) {
        Map<String, String> additionalParams = new LinkedHashMap<>();
        additionalParams.put("string", searchText);
        // PostEvent may return null, in which case nothing is sent; the result of the post is
        // ignored either way.
        Request request = RequestManager.PostEvent("tag", this, additionalParams, false);
        if (request != null) {
            request.run(this, new RequestCallback() {
                @Override
                public void onSuccess(RequestSuccessResult successResult) {

                }

                @Override
                public void onFail(RequestFailResult failResult) {

                }
            });
        }
    }


    private void addData(String searchText) {
        hideLoading();
        // An app-private directory (app_JSON under the app data folder) in which each file is
        // parsed as one JSON object.
        File folder = this.getDir("JSON", 0);
        baseItem = new BaseItem();
        baseItem.items = new LinkedHashMap<>();
        ArrayList<BaseItem> file_base_items_exhibits = new ArrayList<>();
        for (File fileJson : folder.listFiles()) {
            try {
                String temp = AppGlobals.ReadMessage(this, fileJson.getName());
                JSONObject jsonObject = new JSONObject(temp);
                BaseItem baseItem_temp = new BaseItem(contentType, jsonObject);
                // Only detailed items match, and only when the title, subtitle or description
                // contains the text exactly as typed; the match is case-sensitive, so searching
                // jazz misses Jazz Night.
                if (baseItem_temp.isDetailed && ((baseItem_temp.title != null && baseItem_temp.title.indexOf(searchText) != -1) || (baseItem_temp.subtitle != null && baseItem_temp.subtitle.indexOf(searchText) != -1) || (baseItem_temp.description != null && baseItem_temp.description.indexOf(searchText) != -1))) {
                    // The type comes from the file's contentType field; a file without it throws
                    // and is skipped, like a file that fails to parse.
                    baseItem_temp.type = jsonObject.getString("contentType");
                    file_base_items_exhibits.add(baseItem_temp);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The exhibits key is added even when nothing matched.
        baseItem.items.put("exhibits", file_base_items_exhibits);

        addItems();
    }


    private void addItems() {
        // The no-result dialog shows only when baseItem is missing or has no keys; it also removes
        // any fragment still attached.
        if (baseItem == null || baseItem.items.size() == 0) {
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            fragment = null;
            Dialogs.create().setText(getString(R.string.search_no_result)).showDialog(this);
        } else {
            // The detail screen reads baseItem and toolbarTitle from these extras, and this
            // activity finishes.
            NavigationUtils.create().setActivity(this).setFinish().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setAction("com.synelin.ikv.EVENT_SEARCH_DETAIL").addData("baseItem", baseItem).addData("toolbarTitle", "SEARCH RESULT").navigate();
        }
    }


    /**
     * To handle the back button press function call.
     */
    @Override
    public void navigationClick() {
        baseEditText.removeKeyBoard();
        finish();
    }

}
