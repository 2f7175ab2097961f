/*
 * Shows a tour screen with a row of tab buttons, one per named group fetched from the menu
 * service, and fills the area below according to which tab is selected. The request callback turns
 * the response into tab labels in reverse alphabetical order and a parallel list of item lists.
 * addItems then builds the buttons, and tabClicked swaps the content. Tab position decides the
 * content: the first tab lists technology items, the second lists stations with one title filtered
 * out, and the third shows a PDF. tabNames, tabItems and selectedTabName are shared by these
 * methods. onViewCreated rebuilds the tabs from a saved bundle when it holds both lists, and
 * otherwise requests them.
 */
package com.synelin.proximity.tour360;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.holder.TourBuildingViewHolder;
import com.synelin.proximity.base.holder.ToursTechnologyItemViewHolder;
import com.synelin.proximity.base.view.MyButton;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tour360Fragment extends AppFragment {

    private RecyclerView recyclerView;
    private RelativeLayout root;
    private PDFView pdfView;
    private LinearLayout tourTabLayout;

    private String contentId = null;
    private String contentType = null;
    /**
     * Tab labels in display order; the label at index i belongs to the item list at index i of
     * tabItems.
     */
    private ArrayList<String> tabNames;
    /**
     * One item list per tab, index-aligned with tabNames; tabClicked reads it by button position.
     */
    private ArrayList<ArrayList<BaseItem>> tabItems;
    /**
     * Label of the current tab. tabClicked matches it against button text, so two tabs with the
     * same label would both be styled as selected.
     */
    private String selectedTabName = "";

    public Tour360Fragment() {
        super();
        layoutId = R.layout.fragment_tour360;
    }

    @Override
    public void onViewCreated(View rootView, final Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Tablets get the event list background colour; phones get the default background.
        if (getResources().getBoolean(R.bool.isTablet))
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        else
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        // get some extras from arguments
        Bundle bundle = getArguments();
        // Arguments must be supplied; a fragment created without them fails here with a
        // NullPointerException.
        contentId = bundle.getString("contentId");
        contentType = bundle.getString("contentType");
        // Both lists must be present to restore; if either is missing, the data is requested
        // again.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("tabNames")
                && savedInstanceState.containsKey("tabItems")) {
            // restore state from saved instance
            tabNames = (ArrayList<String>) savedInstanceState
                    .getSerializable("tabNames");
            tabItems = (ArrayList<ArrayList<BaseItem>>) savedInstanceState
                    .getSerializable("tabItems");
            // addItems selects the first tab as it builds the buttons, so the saved label is read
            // afterwards and tabClicked then moves the highlight and content to the tab that was
            // open.
            addItems(tabNames, tabItems);
            selectedTabName = savedInstanceState
                    .getString("selectedTabName");
            tabClicked();
        } else {
            // load data
            loadData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save current data
        if (tabNames != null)
            outState.putSerializable("tabNames", tabNames);
        if (tabItems != null)
            outState.putSerializable("tabItems", tabItems);
        outState.putString("selectedTabName", selectedTabName);
        outState.clear();
    }

    public void loadData() {
        showLoading();
        // No request is sent in offline mode.
        if (!AppApplication.app.isOfflineMode()) {
            // Asks for the submenu at the index the selected event gives for "tours", in the app
            // language, and hands the response to requestCallback.
            RequestManager.getMenu(
                    AppApplication.app.selectedEvent.getSubmenuIndex("tours"),
                    getString(R.string.lang), getActivity(),
                    String.valueOf(AppApplication.app.selectedEventId)).run(
                    AppApplication.app, requestCallback);
        }
    }

    private RequestCallback requestCallback = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult requestSuccessResult) {
            hideLoading();
            try {
                // Expects two JSON objects: objects maps each key to an array of items, and
                // childrenNames maps the same keys to tab labels.
                final JSONObject objects = (JSONObject) requestSuccessResult.getJsonObjectData().get("objects");
                final JSONObject childrenNames=(JSONObject)requestSuccessResult.getJsonObjectData().get("childrenNames");

                final ArrayList<String> names = new ArrayList<>();
                final HashMap<String, ArrayList<BaseItem>> baseItemsByName = new HashMap<>();
                for (Iterator<?> iterator = childrenNames.keys(); iterator.hasNext(); ) {
                    final String key = (String) iterator.next();
                    // Keys whose label is not a string are skipped and get no tab. A key with a
                    // label but no array in objects throws JSONException, and the whole response
                    // is dropped.
                    if(childrenNames.get(key) instanceof String) {
                        String name = (String) childrenNames.get(key);
                        final JSONArray array = objects.getJSONArray(key);
                        final ArrayList<BaseItem> baseItems = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each item is tagged with its group key.
                            BaseItem item = new BaseItem(key, array.getJSONObject(i));
                            baseItems.add(item);
                        }

                        names.add(name);
                        // If two keys share a label, the later array replaces the earlier one in
                        // the map while the label is added twice, so both tabs show the later
                        // array.
                        baseItemsByName.put(name, baseItems);
                    }

                }

                // Sorting and then reversing gives descending order: labels "B", "A", "C" become
                // "C", "B", "A". Because tabClicked picks content by position, this order decides
                // which group gets which tab behaviour.
                Collections.sort(names);
                Collections.reverse(names);

                // Rebuilt by label so tabItems stays index-aligned with the sorted names.
                tabItems=new ArrayList<>();
                for(String name:names)
                    tabItems.add(baseItemsByName.get(name));

                addItems(names, tabItems);

            } catch (JSONException e) {
                // On a parse error the loading indicator is already hidden and no tabs are added.
                e.printStackTrace();
            }
        }

        @Override
        public void onFail(RequestFailResult requestFailResult) {

            // Shows the error with a retry action that hides the error and repeats the request.
            AppApplication.app.handleError(Tour360Fragment.this, null,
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

    /**
     * Adds the items to the data view of the activity
     *
     * @param tabNames The tab names
     * @param buildings A list of the building in each tab
     */
    @SuppressLint("InflateParams")
    private void addItems(ArrayList<String> tabNames,
                          final ArrayList<ArrayList<BaseItem>> buildings) {
        // The fields are stored before the size check, so mismatched lists are still kept even
        // though no buttons are created.
        this.tabNames = tabNames;
        tabItems = buildings;

        // create a button for each tab and add it to the top level layout
        // first button will be selected
        if (tabNames.size() != buildings.size())
            return;
        int counter = 0;
        for (int a = 0; a < tabNames.size(); a++) {
            // Each tab is a button inflated from the tab layout, and weight 1 makes the tabs share
            // the row width equally.
            MyButton button = (MyButton) View.inflate(getActivity(),
                    R.layout.tour_tab, null);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // set the selected tab information
                    // and call tabClicked to highlight the tab button and set
                    // the data views
                    MyButton button = (MyButton) v;
                    // The tab is identified by its label text, not its index.
                    selectedTabName = button.getText().toString();
                    tabClicked();

                }
            });
            button.setLayoutParams(param);
            if (a != tabNames.size())
                button.setText(tabNames.get(a));
            tourTabLayout.addView(button);
            // counter == 0 check for first button
            // the first button beeing highlighted and add the data
            // views
            if (counter == 0) {
                // Only the first button is in the layout at this point, so tabClicked styles just
                // that one; the loop below sets the text colours once all buttons exist.
                selectedTabName = tabNames.get(a);
                tabClicked();
            }
            ++counter;

        }
        // after adding the tab buttons change their text colors
        for (int a = 0; a < tourTabLayout.getChildCount(); a++) {
            if (a == 0)
                ((MyButton) tourTabLayout.getChildAt(a)).setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
            else

                ((MyButton) tourTabLayout.getChildAt(a)).setTextColor(ContextCompat.getColor(getActivity(), R.color.greenButtonBgLight));
        }
        // Two columns only on a tablet in landscape, otherwise one; this replaces any layout
        // manager tabClicked set for the first tab.
        int spanCount = 1;
        if(getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.landscape)) {
            spanCount = 2;
        }
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(AppApplication.app, spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void tabClicked() {
        // This can be reached from the network callback after the fragment is detached; without an
        // activity the colour and drawable lookups below cannot run.
        if (getActivity() == null)
            return;
        // loop through tour_tab in TourTabLayout and try to find the
        // selected tab
        // set the text and background color of selected tab when found
        for (int a = 0; a < tourTabLayout.getChildCount(); a++) {
            MyButton button = (MyButton) tourTabLayout.getChildAt(a);
            final String text = button.getText().toString();
            // Content is chosen by the button's position a, not its label; a matching tab at
            // position 3 or later only gets the selected styling.
            if (text.equals(selectedTabName)) {
                if (a == 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);

                    // A new adapter is created on each selection, so switching tabs rebuilds the
                    // list from tabItems.
                    final BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.tours_technology_item, ToursTechnologyItemViewHolder.class);
                    adapter.setRecyclerView(recyclerView);
                    recyclerView.setAdapter(adapter);

                    List<BaseItem> items = tabItems.get(a);
                    if (items != null) {
                        // A null or empty list leaves the new adapter without items, so nothing is
                        // shown.
                        if (items.size() > 0)
                            adapter.setItems(items);
                    }
                } else if (a == 1) {
                    recyclerView.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);

                    final BaseRecyclerViewHolderAdapter adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.station_item, TourBuildingViewHolder.class);
                    adapter.setRecyclerView(recyclerView);

                    // Same span rule as in addItems.
                    int spanCount = 1;
                    if(getResources().getBoolean(R.bool.isTablet) && getResources().getBoolean(R.bool.landscape)) {
                        spanCount = 2;
                    }
                    final GridLayoutManager gridLayoutManager = new GridLayoutManager(AppApplication.app, spanCount, GridLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(gridLayoutManager);

                    // Dividers are used only on phones. Existing decorations are removed first so
                    // that repeated clicks don't stack dividers.
                    if(!getResources().getBoolean(R.bool.isTablet)) {
                        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), gridLayoutManager.getOrientation());
                        removeAllItemDecorations();
                        recyclerView.addItemDecoration(dividerItemDecoration);
                    }
                    recyclerView.setAdapter(adapter);

                    List<BaseItem> items = tabItems.get(a);
                    if (items != null) {
                        // Removes the first item whose title matches the one fixed value checked
                        // here. This changes the list inside tabItems itself, so the item stays
                        // gone for later clicks and for the saved lists.
                        int toBeRemoved=-1;
                        for(int i=0;i<items.size();i++)
                            if(items.get(i).title.equals("Eurogress")) {
                                toBeRemoved=i;
                                break;
                            }
                        if(toBeRemoved!=-1)
                            items.remove(toBeRemoved);

                        if (items.size() > 0)
                            adapter.setItems(items);
                    }
                } else if(a == 2) {
                    // The third tab hides the list and shows a bundled PDF: the English file when
                    // the system language is "en", and the German file otherwise.
                    recyclerView.setVisibility(View.GONE);
                    pdfView.setVisibility(View.VISIBLE);
                    if(AppApplication.app.systemLanguage.equals("en"))
                        pdfView.fromAsset("IKV_Shuttle-Bus_ENG.pdf").load();
                    else
                        pdfView.fromAsset("IKV_Shuttle-Bus_DE.pdf").load();
                }
                // setting text and background color for selected tab button
                button.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.item_selected));
            } else {
                // resetting text and background color for "non" - selected
                // tab buttons
                button.setTextColor(ContextCompat.getColor(getActivity(), R.color.greenButtonBgLight));
                button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.item_normal));
            }
        }
    }

    /**
     * Removes all item decorations in the recycler view
     * when using this function, you need to make sure that you start adding the item decorations from scratch
     */
    private void removeAllItemDecorations()
    {
        // Removes from the last index down so the remaining indices stay valid while the count
        // shrinks.
        for(int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--)
            recyclerView.removeItemDecorationAt(i);
    }
}
