/*
 * Search screen. The query is typed, passed in the "data" extra, or picked from a tag chip. It
 * runs through a server request, or in offline mode through a scan of JSON files in the app's
 * private "JSON" directory. Tag chips come from saved state or a tags request scoped to the
 * selected event, with -1 instead when "event_search" is set. Results are wrapped in one BaseItem;
 * a non-empty result opens a result screen, otherwise a no-result dialog appears. Tag picks are
 * also posted as "tag" events through RequestManager.
 */
package com.synelin.proximity.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torroro.framework.base.BaseFragment;
import com.torroro.framework.base.views.BaseAutoCompleteTextView;
import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.Dialogs;
import com.torroro.framework.util.GeneralUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppToolbarActivity {

    private BaseFragment fragment;
    private RecyclerView recyclerView;
    private BaseImageView toolBarBackground = null;
    private Toolbar toolBar = null;
    private BaseAutoCompleteTextView baseEditText = null;
    private ImageView closeButton, smallSearchBtn;
    private BaseTextView looking;

    private FlowLayout baseItem_tagsHolder;

    /**
     * Holds the result of the latest search. The request callback or addData rebuilds it, and
     * addItems reads it.
     */
    private BaseItem baseItem = null;

    /**
     * When true, requests pass -1 in place of the selected event id, results are parsed as an
     * event array, and addItems routes to the event result action.
     */
    private boolean eventSearch = false;

    /**
     * Tag list response that showTags turns into chips. It is read back from saved state when
     * present; otherwise the tags request fills it.
     */
    private JSONObject tagsJson = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_search;
        super.onCreate(savedInstanceState);
        // On recreation, the typed text is put back, and the tag JSON is restored if present. A
        // malformed saved string is ignored, which leaves tagsJson null, so the tags are requested
        // again below.
        if (savedInstanceState != null) {
            this.baseEditText.setText(savedInstanceState.getString("text"));
            if (savedInstanceState.containsKey("tags_result")) {
                try {
                    tagsJson = new JSONObject(savedInstanceState.getString("tags_result"));
                } catch (Exception e) {
                }
            }
        }

        createToolbarFromConfig(R.drawable.ic_back, toolBar, toolBarBackground);
        // A "data" extra only pre-fills the query and logs it as a tag search; it does not start a
        // search.
        String data = getIntent().getStringExtra("data");
        if (data != null) {
            baseEditText.setText(data);
            logTagSearch(data);
        }
        eventSearch = getIntent().getBooleanExtra("event_search", false);
        if (eventSearch) {
            looking.setText(R.string.search_in_events);
        }
        if (tagsJson != null) {
            showTags();
        } else {
            // A failed tags request is ignored, which leaves the chip area empty.
            RequestManager.getAllTags(getString(R.string.lang),
                    eventSearch ? -1 : AppApplication.app.selectedEventId).run(AppApplication.app, new RequestCallback() {
                @Override
                public void onSuccess(RequestSuccessResult successResult) {
                    tagsJson = successResult.getJsonObjectData();
                    showTags();
                }

                @Override
                public void onFail(RequestFailResult failResult) {
                }
            });
        }

        baseEditText.setListeners(false, true, false);
        // The keyboard action runs the same search as the small search button.
        baseEditText.setActionListener(new BaseAutoCompleteTextView.ActionListener() {
            @Override
            public void onTextChange(String text) {
            }

            @Override
            public void onAction(String text) {
                searchClicked();
            }
        });
        // onViewClicked tells these two buttons apart from the tag chips.
        addClick("closeButton", "smallSearchBtn");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that onCreate reads back on recreation.
        outState.putString("text", this.baseEditText.getText().toString());
        if (tagsJson != null)
            outState.putString("tags_result", tagsJson.toString());
        outState.clear();
    }

    /**
     * Wraps tagsJson in a BaseItem of type "tags" and takes the title of each item under "tags";
     * with no such list, an empty list goes to the chip holder. Each chip then gets this activity
     * as its click listener, so a tap reaches the fallback branch of onViewClicked.
     */
    private void showTags() {
        BaseItem tagsItem = new BaseItem("tags", tagsJson);
        List<String> strings = new ArrayList<>();
        if (tagsItem.items != null && tagsItem.items.get("tags") != null
                && tagsItem.items.get("tags").size() > 0) {
            for (BaseItem item : tagsItem.items.get("tags")) {
                strings.add(item.title);
            }
        }
        showTags(this, strings, baseItem_tagsHolder, getResources().getColor(android.R.color.white),
                R.drawable.rounded_bg_green);
        for (int i = 0; i < baseItem_tagsHolder.getChildCount(); i++) {
            ((TextView) baseItem_tagsHolder.getChildAt(i)).setOnClickListener(this);
        }
    }

    /**
     * An empty field does nothing. Otherwise the keyboard is dismissed and a loader shown. Online,
     * the query goes to the server and requestCallback handles the reply; offline, addData
     * searches local files on this thread.
     */
    private void searchClicked() {
        if (!this.baseEditText.isEmpty()) {
            showLoading();
            this.baseEditText.removeKeyBoard();
            if (!AppApplication.app.isOfflineMode()) {
                RequestManager
                        .getSearch(getString(R.string.lang), this.baseEditText.getText().toString(), SearchActivity.this,
                                eventSearch ? -1 : AppApplication.app.selectedEventId)
                        .run(AppApplication.app, requestCallback);
            } else {
                showLoading();
                baseEditText.removeKeyBoard();
                this.addData(this.baseEditText.getText().toString());
            }
        }
    }

    /**
     * Event searches return a JSON array, and each element becomes an "event" BaseItem under the
     * single key "event". Other searches return an object parsed directly into the result item. If
     * parsing fails partway through the array, the items read so far are kept.
     */
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult successResult) {
            hideLoading();
            if (eventSearch) {
                baseItem = new BaseItem();
                baseItem.items = new LinkedHashMap<>();
                ArrayList<BaseItem> items = new ArrayList<>();
                try {
                    JSONArray array = successResult.getJsonArrayData();
                    for (int i = 0; i < array.length(); i++) {
                        items.add(new BaseItem("event", array.getJSONObject(i)));
                    }
                } catch (Exception ex) {
                }
                baseItem.items.put("event", items);
            } else {
                baseItem = new BaseItem(null, successResult.getJsonObjectData());
            }
            addItems();
        }

        @Override
        public void onFail(RequestFailResult failResult) {
            hideLoading();
            // The retry listener only hides the error when the device is online again; it does not
            // resend the search.
            AppApplication.app.handleError(SearchActivity.this, null, null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GeneralUtils.isOnline(SearchActivity.this)) {
                        hideError();
                    }
                }
            });
        }
    };

    @Override
    protected void onViewClicked(View v) {
        // Any click that is not on the close or search button is treated as a tag chip: its text
        // becomes the query, is searched, and is logged as a tag search.
        if (v.getId() == R.id.closeButton) {
            navigationClick();
        } else if (v.getId() == R.id.smallSearchBtn) {
            searchClicked();
        } else {
            String text = ((TextView) v).getText().toString();
            baseEditText.setText(text);
            searchClicked();
            logTagSearch(text);
        }
    }

    /**
     * Posts a "search" event carrying the query. When PostEvent returns null, nothing is sent. The
     * last argument is true for non-event searches, and the reply is ignored.
     */
    private void logSearch(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("search", s);
        Request request = RequestManager.PostEvent("search", this, map, !eventSearch);
        if (request != null)
            request.run(this, new RequestCallback() {
                @Override
                public void onSuccess(RequestSuccessResult successResult) {
                }

                @Override
                public void onFail(RequestFailResult failResult) {
                }
            });
    }

    /**
     * Posts a "tag" event with the chosen text under the key "string"; it has the same null
     * handling and event flag as logSearch.
     */
    private void logTagSearch(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("string", s);
        Request request = RequestManager.PostEvent("tag", this, map, !eventSearch);
        if (request != null)
            request.run(this, new RequestCallback() {
                @Override
                public void onSuccess(RequestSuccessResult successResult) {
                }

                @Override
                public void onFail(RequestFailResult failResult) {
                }
            });
    }

    /**
     * Offline search. Each file in the private "JSON" directory is parsed as a BaseItem of this
     * screen's content type. Detailed items are kept when their title, subtitle, or description
     * contains the text as a case-sensitive substring. For example, "Map" matches the title
     * "Museum Map" but not "museum map". Matches are stored under "exhibits" in a fresh result
     * item.
     */
    private void addData(String text) {
        hideLoading();

        File dir = this.getDir("JSON", MODE_PRIVATE);

        // Create the base item
        baseItem = new BaseItem();
        baseItem.items = new LinkedHashMap<>();

        ArrayList<BaseItem> data = new ArrayList<BaseItem>();

        // Get the data
        for (File file : dir.listFiles()) {
            try {
                // JSON file to item converter
                String contents = AppGlobals.ReadMessage(this, file.getName());
                JSONObject json = new JSONObject(contents);
                // This local shadows the field, so the field keeps the container built above.
                BaseItem baseItem = new BaseItem(this.contentType, json);

                if (baseItem.isDetailed && ((baseItem.title != null && baseItem.title.indexOf(text) != -1)
                        || (baseItem.subtitle != null && baseItem.subtitle.indexOf(text) != -1)
                        || (baseItem.description != null && baseItem.description.indexOf(text) != -1))) {
                    // getString throws when "contentType" is missing, so such a file is skipped by
                    // the catch even when its text matched.
                    baseItem.type = json.getString("contentType");
                    data.add(baseItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        baseItem.items.put("exhibits", data);
        addItems();
    }

    private void addItems() {
        // Navigation happens only when the result has a non-empty map and hasItems agrees. Event
        // searches use their own action string; the others use the search detail action, both with
        // a fixed toolbar title.
        if (baseItem != null && baseItem.items != null && baseItem.items.size() != 0 && baseItem.hasItems()) {
            if (eventSearch)
                NavigationUtils.create().setActivity(this).setFinish().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction("com.synelin.ikv.SEARCH_EVENT_RESULT").addData("baseItem", baseItem)
                        .addData("toolbarTitle", this.getString(R.string.Search_result)).navigate();
            else
                NavigationUtils.create().setActivity(this).setFinish().setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setAction(AppGlobals.SEARCH_DETAIL).addData("baseItem", baseItem)
                        .addData("toolbarTitle", this.getString(R.string.Search_result)).navigate();
        } else {
            // With no result, an attached fragment is removed before the no-result dialog is
            // shown.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            fragment = null;
            Dialogs.create().setText(getString(R.string.No_result)).showDialog(this);
        }

    }

    /**
     * The keyboard is hidden before finishing, both for the toolbar back arrow and for the close
     * button.
     */
    @Override
    public void navigationClick() {
        baseEditText.removeKeyBoard();
        finish();
    }
}
