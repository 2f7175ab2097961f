/*
 * Lists the exhibitors of one menu, sorted by title, with pinned section headers. Data comes, in
 * order of preference, from a list saved in instance state or given through setItems, a saved JSON
 * response, the offline cache under menu_ plus the content id, or a network request for the menu.
 * Each JSON path turns the data into BaseItem objects through getBaseItems and hands them to
 * addItems, which sorts them and installs a fresh adapter. setContentType chooses the type passed
 * to each BaseItem.
 */
package com.synelin.proximity.exhibitors;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.base.adapter.ExhibitorsListAdapter;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lb.library.PinnedHeaderListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExhibitorsFragment extends AppFragment {

    private PinnedHeaderListView listView;
    private ExhibitorsListAdapter mAdapter;
    private ArrayList<BaseItem> items;
    private String contentId=null;
    private String contentType=null;
    private JSONObject response;

    public ExhibitorsFragment() {
        super();
        this.layoutId = R.layout.fragment_exhibitor;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        View root = v.findViewById(R.id.root);

        // Tablet and phone layouts get different root backgrounds.
        if (getResources().getBoolean(R.bool.isTablet)) {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        } else {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        }

        Bundle bundle = this.getArguments();
        if(bundle != null){
            contentId = bundle.getString("contentId");
            contentType = bundle.getString("contentType");
        }
        // A saved item list replaces any list set through setItems.
        if(savedInstanceState!=null && savedInstanceState.containsKey("items")){
            items = (ArrayList<BaseItem>) savedInstanceState.getSerializable("items");
        }
        if(items!=null) {
            addItems(items);
        }
        else if(savedInstanceState!=null && savedInstanceState.containsKey("response")){
            // If the saved response no longer parses, fall back to a fresh load.
            try{
                response = new JSONObject(savedInstanceState.getString("response"));
                addItems(getBaseItems(response));
            }catch(Exception ex){
                loadData();
            }
        }else{
            loadData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both forms are saved when present; onViewCreated uses items first.
        if(response!=null) {
            savedInstanceState.putString("response", response.toString());
        }
        if(items!=null) {
            savedInstanceState.putSerializable("items", items);
        }
    }

    public void setContentType(String contentType) {
        this.contentType=contentType;
    }

    public void setItems(ArrayList<BaseItem> items) {
        this.items = items;
    }

    /**
     * Shared by every network load; on success it hides the loading state before building the
     * list.
     */
    private RequestCallback requestCallback= new RequestCallback() {
        @Override
        public void onSuccess(final RequestSuccessResult result) {
            hideLoading();
            addItems(getBaseItems(result.getJsonObjectData()));
        }

        @Override
        public void onFail(RequestFailResult result) {
            AppApplication.app.handleError(ExhibitorsFragment.this, null, result.toString(), true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideError();
                    loadData();
                }
            });
        }
    };

    public void loadData() {
        showLoading();
        // Online mode asks the server; offline mode reads the cached menu text stored under menu_
        // plus contentId.
        if(!AppApplication.app.isOfflineMode()){
            RequestManager.getMenu(contentId,getString(R.string.lang),getActivity()).run(AppApplication.app, requestCallback);
        }else{
            hideLoading();
            String key = "menu_"+contentId;
            String menuResponse = AppGlobals.ReadMessage(getActivity(), key);
            JSONObject json = null;
            // A missing or malformed cache leaves json null, so getBaseItems returns null and
            // addItems leaves the list unchanged.
            try{
                json = new JSONObject(menuResponse);
            }catch (Exception ex2){
                ex2.printStackTrace();
            }
            addItems(getBaseItems(json));
        }
    }
    /**
     * Returns null for null input or a JSON error, and an empty list when objects or
     * objects.exhibitors is absent. Otherwise it returns one BaseItem per array element, in array
     * order, each built with the current contentType.
     */
    private List<BaseItem> getBaseItems(JSONObject jsonObjectData){
        if (jsonObjectData == null) {
            return null;
        }
        try {
            List<BaseItem> baseItems = new ArrayList<BaseItem>();
            if (jsonObjectData.has("objects")) {
                JSONObject objects = (JSONObject) jsonObjectData.get("objects");
                if (objects.has("exhibitors")) {
                    JSONArray items = objects.getJSONArray("exhibitors");
                    BaseItem item;
                    for (int index = 0; index < items.length(); index++) {
                        JSONObject itemObject = items.getJSONObject(index);
                        item = new BaseItem(contentType, itemObject);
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

    private void addItems(List<BaseItem> baseItemList){
        // Sorts the given list in place by comparing the upper-cased first characters, with an
        // empty title treated as a space so it sorts first. Ties fall back to a case-sensitive
        // comparison of the whole title: apple comes before Banana, since A minus B is negative,
        // but Abd comes before abc, since A (65) is less than a (97).
        if (baseItemList == null) return;
        //Sort exhibitor list by name
        Collections.sort(baseItemList, new Comparator<BaseItem>() {
            public int compare(BaseItem x1, BaseItem x2) {
                char s1 = TextUtils.isEmpty(x1.title) ? ' ' : x1.title.charAt(0);
                char s2 = TextUtils.isEmpty(x2.title) ? ' ' : x2.title.charAt(0);
                int i = Character.toUpperCase(s1) - Character.toUpperCase(s2);
                if (i == 0) {
                    return x1.title.compareTo(x2.title);
                } else {
                    return i;
                }
            }
        });
        LayoutInflater inflater= LayoutInflater.from(getActivity());
        // Each call replaces any earlier adapter. The cast holds because getBaseItems and the
        // saved state both supply ArrayList instances.
        mAdapter = new ExhibitorsListAdapter((AppToolbarActivity) getActivity(), inflater,(ArrayList<BaseItem>)baseItemList,contentType);
        // Pinned headers take the theme's background colour.
        int mBackgroundColor = getResources().getColor(getResIdFromAttribute(getActivity(), android.R.attr.colorBackground));
        mAdapter.setPinnedHeaderBackgroundColor(mBackgroundColor);
        mAdapter.setPinnedHeaderTextColor(getResources().getColor(R.color.pinned_header_text));
        if(getResources().getBoolean(R.bool.isTablet)) {   //phone and tablet share this fragment, hence two different pinned headers
            listView.setPinnedHeaderView(inflater.inflate(R.layout.pinned_header_listview_side_header_margin_top, listView, false));
        }else{
            listView.setPinnedHeaderView(inflater.inflate(R.layout.pinned_header_listview_side_header, listView, false));
        }
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(mAdapter);
        listView.setEnableHeaderTransparencyChanges(false);
    }

    /**
     * Resolves a theme attribute, following references, to its resource id. It returns 0 for attr
     * 0, and resourceId is also 0 when the attribute holds a literal value rather than a resource.
     */
    public static int getResIdFromAttribute(final Activity activity, final int attr) {
        if (attr == 0)
            return 0;
        final TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }
}
