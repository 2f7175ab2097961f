/*
 * Shows an event's speakers in a list with pinned section headers, sortable by last name or by
 * company. On view creation it fills the list from items handed in through setItems or restored
 * from saved state, else from a saved JSON response, else through loadData. loadData either
 * requests the speakers menu from the server or, offline, reads a cached copy. Every path ends in
 * addItems, which sorts, builds the adapter and highlights the active sort button. The sortByName
 * flag and the speakers list are shared between addItems and the button clicks in onViewClicked.
 */
package com.synelin.proximity.speakers;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.adapter.SpeakersListAdapter;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.search.SearchDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lb.library.PinnedHeaderListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakersFragment extends AppFragment {

    private PinnedHeaderListView listView;

    private String contentId = null;
    private String contentType = null;

    /**
     * Last JSON payload parsed into the list; kept so it can be written out as a string when state
     * is saved.
     */
    private JSONObject response;

    private Button nameBtn, companyBtn;
    private LinearLayout btnLayout;

    /**
     * List currently backing the adapter; null until addItems runs or when parsing failed, which
     * is why the click handlers check it first.
     */
    private ArrayList<BaseItem> speakers;

    private SpeakersListAdapter mAdapter;

    /**
     * Items supplied from outside through setItems or restored from saved state; when present,
     * they take priority over any response or network load.
     */
    private ArrayList<BaseItem> items;

    private boolean sortByName = true;

    /**
     * Compares with String.compareTo, so it is case-sensitive and every uppercase letter sorts
     * before every lowercase one, e.g. "Zhu" before "adams".
     */
    private Comparator<BaseItem> nameSort = new Comparator<BaseItem>() {
        public int compare(final BaseItem object1, final BaseItem object2) {
            return object1.last_name.compareTo(object2.last_name);
        }
    };

    private Comparator<BaseItem> companySort = new Comparator<BaseItem>() {
        public int compare(final BaseItem object1, final BaseItem object2) {
            return object1.company.compareTo(object2.company);
        }
    };

    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult requestSuccessResult) {
            // The network path shows the loading state in loadData and clears it here once data
            // arrives.
            hideLoading();

            response = requestSuccessResult.getJsonObjectData();

            addItems(getBaseItems(response));
        }

        @Override
        public void onFail(RequestFailResult requestFailResult) {
            // The retry listener hides the error and runs loadData again, which shows loading once
            // more.
            AppApplication.app.handleError(SpeakersFragment.this, null, requestFailResult.toString(), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideError();
                    loadData();
                }
            });
        }
    };

    public SpeakersFragment() {
        super();

        layoutId = R.layout.fragment_speaker;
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

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            contentId = bundle.getString("contentId");
            contentType = bundle.getString("contentType");
        }

        // Restore order is: items first, then the saved response, then a fresh load; a saved
        // response that fails to parse also falls back to loadData.
        if (savedInstanceState != null && savedInstanceState.containsKey("items")) {
            items = (ArrayList<BaseItem>) savedInstanceState.getSerializable("items");
        }

        if (savedInstanceState != null)
            sortByName = savedInstanceState.getBoolean("sortByName", sortByName);

        if (items != null) {
            addItems(items);
        } else {
            if (savedInstanceState != null && savedInstanceState.containsKey("response")) {
                try {
                    response = new JSONObject(savedInstanceState.getString("response"));
                    addItems(getBaseItems(response));
                } catch (Exception e) {
                    loadData();
                }
            } else {
                loadData();
            }
        }

        // Sort buttons are hidden when shown inside search results.
        if (getActivity() instanceof SearchDetailActivity) {
            btnLayout.setVisibility(View.GONE);
        }

        // Registers the two sort buttons whose clicks onViewClicked handles.
        addClick("nameBtn", "companyBtn");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (response != null)
            outState.putString("response", response.toString());
        if (items != null)
            outState.putSerializable("items", items);

        outState.putBoolean("sortByName", sortByName);
        outState.clear();
    }

    public void setContentType(String type) {
        contentType = type;
    }

    /**
     * Must be called before the view is created for these items to be shown without a request.
     */
    public void setItems(ArrayList<BaseItem> items) {
        this.items = items;
    }

    public void loadData() {
        showLoading();

        // Online, the result arrives later through requestCallback. Offline, loading is hidden at
        // once and the cache is read synchronously.
        if (!AppApplication.app.isOfflineMode()) {
            String subMenuId = AppApplication.app.selectedEvent.getSubmenuIndex("speakers");
            RequestManager.getMenu(subMenuId, getString(R.string.lang), getActivity(), String.valueOf(AppApplication.app.selectedEventId)).run(AppApplication.app, requestCallback);
        } else {
            hideLoading();
            // Cache key is built from the content id, e.g. contentId "42" reads "menu_42". If the
            // cached text does not parse, the stack trace is printed and the list is left
            // unchanged.
            String componentName = "menu_" + contentId;
            String json = AppGlobals.ReadMessage(getActivity(), componentName);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jsonObject != null)
                addItems(getBaseItems(jsonObject));
        }
    }

    /**
     * Expects {"objects":{"speakers":[...]}}. A missing "objects" or "speakers" key gives an empty
     * list, while a JSONException, such as an array entry that is not an object, discards
     * everything and returns null. Each item is tagged with the current contentType.
     */
    private List<BaseItem> getBaseItems(JSONObject response) {
        try {
            List<BaseItem> items = new ArrayList<>();
            if (response.has("objects")) {
                JSONObject objects = (JSONObject) response.get("objects");
                JSONArray array = null;
                if (objects.has("speakers")) {
                    array = objects.getJSONArray("speakers");
                    for (int i = 0; i < array.length(); i++) {
                        items.add(new BaseItem(contentType, array.getJSONObject(i)));
                    }
                }
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void addItems(List<BaseItem> data) {
        // Assigned before the null check so a failed parse clears the previous list; the cast
        // holds because getBaseItems builds an ArrayList.
        speakers = (ArrayList<BaseItem>) data;

        if (null == data)
            return;
        /** Sorting the list by title. **/
        Collections.sort(data, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem lhs, BaseItem rhs) {
                char obj1FirstLetter = TextUtils.isEmpty(lhs.title) ? ' ' : lhs.title.charAt(0);
                char obj2FirstLetter = TextUtils.isEmpty(rhs.title) ? ' ' : rhs.title.charAt(0);
                // Sort on the basis of first letters.
                int firstLetterComparison = Character.toUpperCase(obj1FirstLetter) - Character.toUpperCase(obj2FirstLetter);
                if (firstLetterComparison == 0) {
                    // If first letters are same , then sort on the basis of complete
                    // words.
                    return lhs.title.compareTo(rhs.title);
                }
                return firstLetterComparison;
            }
        });
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

        // Applies the sort chosen by the buttons, which may have been restored from saved state.
        if (sortByName)
            Collections.sort(data, nameSort);
        else
            Collections.sort(data, companySort);
        mAdapter = new SpeakersListAdapter((AppToolbarActivity) getActivity(), layoutInflater, speakers, contentType);
        // This is used to change the color of Pinned Header View on Scrolling of List
        int colorRscId = getResources().getColor(getResIdFromAttribute(getActivity(), android.R.attr.colorBackground));
        mAdapter.setPinnedHeaderBackgroundColor(colorRscId);

        mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.pinned_header_text));

        // Tablets use a header layout with a top margin.
        if (getResources().getBoolean(R.bool.isTablet)) {
            listView.setPinnedHeaderView(layoutInflater.inflate(R.layout.pinned_header_listview_side_header_margin_top, listView, false));
        } else {
            listView.setPinnedHeaderView(layoutInflater.inflate(R.layout.pinned_header_listview_side_header, listView, false));
        }
        // Set adapter
        listView.setAdapter(mAdapter);
        // The adapter also listens to scrolling so the pinned header can follow the visible
        // section.
        listView.setOnScrollListener(mAdapter);

        listView.setEnableHeaderTransparencyChanges(false);

        // Matches the button highlight to the restored or default sort, the same colors
        // onViewClicked sets.
        if (sortByName) {
            nameBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greenButtonBgLight));
            companyBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.locationItemTextColor));

        } else {
            companyBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greenButtonBgLight));
            nameBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.locationItemTextColor));

        }

    }

    /**
     * Returns 0 for attribute 0 without touching the theme. Otherwise it resolves the attribute
     * with references followed and returns the resource id found, which stays 0 if the theme does
     * not define it.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }

    @Override
    protected void onViewClicked(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.companyBtn:
                sortByName = false;
                companyBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greenButtonBgLight));
                nameBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.locationItemTextColor));
                // Sorts the adapter's list in place and tells the adapter the order changed before
                // refreshing; without data only the flag and button colors change.
                if (speakers != null) {
                    Collections.sort(speakers, companySort);
                    mAdapter.setNameOrder(false);
                    mAdapter.setData(speakers);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.nameBtn:
                sortByName = true;
                nameBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greenButtonBgLight));
                companyBtn.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.locationItemTextColor));
                if (speakers != null) {
                    Collections.sort(speakers, nameSort);
                    mAdapter.setNameOrder(true);
                    mAdapter.setData(speakers);
                    mAdapter.notifyDataSetChanged();
                }
                break;

        }

    }

}
