/*
 * Loads the key topics from a cached menu file in offline mode, or otherwise from a menu request,
 * and shows them with KeyTopicViewHolder rows. loadData picks the source. Both paths send the JSON
 * through getBaseItems, which turns objects.topics into BaseItems, and then addItems builds the
 * list. A failed request shows an error whose retry action calls loadData again.
 */
package com.synelin.proximity.keytopics;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.holder.KeyTopicViewHolder;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The key topics of the selected event (or of the menu item given as "contentId"),
 * each with its buttons to the topic's details and talks.
 */
public class KeyTopicsFragment extends AppFragment {

    private RecyclerView recyclerView = null;

    /**
     * Read from the arguments in onViewCreated. It names the offline file and is the menu
     * requested when no event is selected.
     */
    private String contentId = null;

    /**
     * Used by both request variants in loadData.
     */
    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult result) {
            hideLoading();
            // A response without topics gives an empty list. A parse error gives null, and then no
            // list is built.
            addItems(getBaseItems(result.getJsonObjectData()));
        }

        @Override
        public void onFail(RequestFailResult result) {
            // The retry listener hides the error and runs loadData again, which shows the loading
            // state once more.
            AppApplication.app.handleError(KeyTopicsFragment.this, null, result.toString(), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideError();
                    loadData();
                }
            });
        }
    };

    public KeyTopicsFragment() {
        layoutId = R.layout.fragment_item_sub;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View root = view.findViewById(R.id.root);
        if (getResources().getBoolean(R.bool.isTablet)) {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        } else {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            contentId = bundle.getString("contentId");
        }

        loadData();
    }

    public void loadData() {
        showLoading();

        // Offline mode reads the file named menu_ followed by contentId, for example menu_12 for
        // contentId 12. If reading or parsing fails, json stays null and nothing is shown.
        if (AppApplication.app.isOfflineMode()) {
            hideLoading();
            JSONObject json = null;
            try {
                json = new JSONObject(AppGlobals.ReadMessage(getActivity(), "menu_" + contentId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            addItems(getBaseItems(json));
        } else if (AppApplication.app.selectedEvent != null) {
            RequestManager.getMenu(AppApplication.app.selectedEvent.getSubmenuIndex("topics"), getString(R.string.lang), getActivity(),
                    String.valueOf(AppApplication.app.selectedEventId)).run(AppApplication.app, requestCallback);
        } else {
            // With no event selected, the menu named by contentId is requested.
            RequestManager.getMenu(contentId, getString(R.string.lang), getActivity()).run(AppApplication.app, requestCallback);
        }
    }

    /**
     * Returns the topics in the order they appear, each tagged with type "topics". Missing objects
     * or topics keys give an empty list, and malformed JSON gives null.
     */
    private List<BaseItem> getBaseItems(JSONObject response) {
        if (response == null) {
            return null;
        }
        try {
            List<BaseItem> items = new ArrayList<>();
            if (response.has("objects")) {
                JSONObject objects = response.getJSONObject("objects");
                if (objects.has("topics")) {
                    JSONArray topics = objects.getJSONArray("topics");
                    for (int i = 0; i < topics.length(); i++) {
                        items.add(new BaseItem("topics", topics.getJSONObject(i)));
                    }
                }
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void addItems(List<BaseItem> items) {
        // getActivity is null once the fragment is detached, for example when a response arrives
        // after the screen was left; no list is built then.
        if (items == null || getActivity() == null) {
            return;
        }

        // Two columns only on a tablet in landscape, otherwise one.
        int spanCount = getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.landscape) ? 2 : 1;
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false));

        BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(getActivity(), R.layout.key_topic_item, KeyTopicViewHolder.class);
        // The adapter itself does not react to taps on a row.
        adapter.setOnClickEnabled(false);
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
    }
}
