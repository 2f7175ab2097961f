/*
 * Shows a list of child items in a vertical RecyclerView and, for tours, a button that opens the
 * indoor map. The host passes items, the main or base item and the type through the setters before
 * the view is created. onViewCreated restores them from saved state, colours the background for
 * tablet or phone, builds the list through addItems and reveals the button. Clicking the button
 * collects item ids for the map screen and, when online and events are allowed, first posts a
 * navigationStart event through PostNavigation, whose callback clears the loading indicator.
 * Tapping a list row opens either a sub-menu screen or a category screen.
 */
package com.synelin.proximity.item;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.torroro.framework.base.recycleview.BaseRecyclerViewHolderAdapter;
import com.torroro.framework.network.Request;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.decoration.AppDoubleDecoration;
import com.synelin.proximity.base.decoration.AppHorizontalDecoration;
import com.synelin.proximity.base.holder.AppItemFullHolder;
import com.synelin.proximity.base.holder.KeyTopicProgramItemHolder;
import com.synelin.proximity.base.holder.StationViewHolder;
import com.synelin.proximity.base.view.TakeMeButton;
import com.synelin.proximity.home.HomeActivity;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ItemSubFragment extends AppFragment {

    private RecyclerView recyclerView = null;
    private TakeMeButton takeMeButton = null;

    /**
     * Child items shown in the list; the type of the first element picks the row layout for every
     * row.
     */
    private ArrayList<BaseItem> items;
    private String type;
    /**
     * When the take-me button is clicked, mainItem is checked first and baseItem is used only if
     * mainItem is null, so only one of them drives each click.
     */
    private BaseItem mainItem;
    private BaseItem baseItem;

    public ItemSubFragment() {
        layoutId = R.layout.fragment_item_sub;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restoring before addItems runs lets a recreated fragment rebuild its list without the
        // setters being called again; each key is read only if onSaveInstanceState stored it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("items")) {
                items = (ArrayList<BaseItem>) savedInstanceState.getSerializable("items");
            }
            if (savedInstanceState.containsKey("mainItem")) {
                mainItem = (BaseItem) savedInstanceState.getSerializable("mainItem");
            }
            if (savedInstanceState.containsKey("type")) {
                type = savedInstanceState.getString("type");
            }
            if (savedInstanceState.containsKey("baseItem")) {
                baseItem = (BaseItem) savedInstanceState.getSerializable("baseItem");
            }
        }

        View root = view.findViewById(R.id.root);
        if (getResources().getBoolean(R.bool.isTablet)) {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.event_list_bg));
        } else {
            root.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.defaultBackground));
        }

        // The list is built from whatever items are set at this point, so setItems must be called
        // before the view is created.
        addItems();

        // The button is shown only for a main item of type tours; setId gives it the id that
        // onViewClicked checks, and its title and background colours come from the app config.
        if (mainItem != null && "tours".equals(mainItem.type)) {
            takeMeButton.setId(R.id.takeMeButton);
            takeMeButton.setVisibility(View.VISIBLE);
            takeMeButton.setContent(getString(R.string.start_tour), GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeTitleColor),
                    GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
            takeMeButton.setOnClickListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Null fields are skipped, so on restore the key is absent and the field keeps its value.
        if (items != null) {
            savedInstanceState.putSerializable("items", items);
        }
        if (mainItem != null) {
            savedInstanceState.putSerializable("mainItem", mainItem);
        }
        if (type != null) {
            savedInstanceState.putString("type", type);
        }
        if (baseItem != null) {
            savedInstanceState.putSerializable("baseItem", baseItem);
        }
    }

    @Override
    protected void onViewClicked(View v) {
        // Both branches open the indoor map with the item's title and a data list of ids; the
        // event post is not awaited, so its result does not change where navigation goes.
        if (v.getId() == R.id.takeMeButton) {
            if (mainItem != null) {
                NavigationUtils navigationUtils = NavigationUtils.create();
                navigationUtils.setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addData("title", mainItem.title).setAction(AppGlobals.INDOOR_MAP_ACTION);

                // The event is posted only when the app is online and the config's allowEvents
                // string is exactly "true"; any exception here is printed and swallowed, so
                // navigation still goes ahead.
                if (!AppApplication.app.isOfflineMode()) {
                    try {
                        if (AppApplication.app.getConfig().allowEvents.equals("true")) {
                            PostNavigation(String.valueOf(mainItem.id), mainItem.type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // For a main item the map gets the ids of all child items in list order, e.g.
                // items with ids 4, 9 and 12 give [4, 9, 12].
                ArrayList<Integer> list = new ArrayList<Integer>();
                for (BaseItem baseItem : items) {
                    list.add(baseItem.id);
                }
                navigationUtils.addData("data", list);
                navigationUtils.navigate();
            } else if (baseItem != null) {
                NavigationUtils navigationUtils = NavigationUtils.create();
                navigationUtils.setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addData("title", baseItem.title).setAction(AppGlobals.INDOOR_MAP_ACTION);

                if (!AppApplication.app.isOfflineMode()) {
                    try {
                        if (AppApplication.app.getConfig().allowEvents.equals("true")) {
                            PostNavigation(String.valueOf(baseItem.id), baseItem.type);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A tour base item sends the ids of its exhibits entry; any other type sends a
                // one-element list holding its own id.
                if ("tours".equals(baseItem.type)) {
                    ArrayList<BaseItem> exhibitsList = baseItem.items.get("exhibits");
                    ArrayList<Integer> idsList = new ArrayList<>();
                    for (BaseItem item : exhibitsList) {
                        idsList.add(item.id);
                    }
                    navigationUtils.addData("data", idsList);
                } else {
                    Integer.parseInt(HomeActivity.menuItem.id);
                    ArrayList<Integer> idsList = new ArrayList<>();
                    idsList.add(baseItem.id);
                    navigationUtils.addData("data", idsList);
                }
                navigationUtils.navigate();
            }
        }
    }

    /**
     * Shows the loading indicator, builds an ordered id/type map and sends it as a navigationStart
     * event; when RequestManager returns no request the indicator is hidden at once, since no
     * callback will fire.
     */
    public void PostNavigation(String id, String type) {
        showLoading();
        Map<String, String> map = new LinkedHashMap<>();
        map.put("id", id);
        map.put("type", type);
        Request request = RequestManager.PostEvent("navigationStart", getActivity(), map);
        if (request != null) {
            request.run(AppApplication.app, requestNav);
        } else {
            hideLoading();
        }
    }

    /**
     * Success hides the loading indicator; failure passes this fragment and the error text to the
     * app's handleError.
     */
    private RequestCallback requestNav = new RequestCallback() {
        @Override
        public void onSuccess(RequestSuccessResult requestSuccessResult) {
            hideLoading();
        }

        @Override
        public void onFail(RequestFailResult requestFailResult) {
            AppApplication.app.handleError(ItemSubFragment.this, null, requestFailResult.toString());
        }
    };

    /**
     * Does nothing for a null or empty list. Programs and stations get their own row layouts and
     * holders; any other first-item type uses the full image item.
     */
    private void addItems() {
        if (items != null && items.size() != 0) {
            BaseRecyclerViewHolderAdapter adapter;

            if (items.get(0).type.equals("programs")) {
                adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.stations_list_item, KeyTopicProgramItemHolder.class);
            } else if (items.get(0).type.equals("stations")) {
                adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.station_item, StationViewHolder.class);
            } else {
                adapter = new BaseRecyclerViewHolderAdapter(AppApplication.app, R.layout.view_base_image_item_layout, AppItemFullHolder.class);
            }

            adapter.setRecyclerView(recyclerView);
            // getSpanCount gives 1 because isGrid returns false, so this is a one-column vertical
            // list.
            recyclerView.setLayoutManager(new GridLayoutManager(AppApplication.app, getSpanCount(), GridLayoutManager.VERTICAL, false));
            // Dividers are added only on tablets and only when the first item is not exhibitors,
            // stations or programs.
            if (!items.get(0).type.equals("exhibitors") && getResources().getBoolean(R.bool.isTablet)
                    && !items.get(0).type.equals("stations") && getResources().getBoolean(R.bool.isTablet)
                    && !items.get(0).type.equals("programs")) {
                recyclerView.addItemDecoration(getItemDecoration());
            }

            recyclerView.setAdapter(adapter);
            adapter.setItems(items);
            adapter.setOnItemClickListener(new BaseRecyclerViewHolderAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(Object object) {
                    BaseItem baseItem = (BaseItem) object;
                    // A row with a menu_id opens the general screen for that menu, passing its
                    // parameter as subMenuIndex; otherwise the category screen opens with id and
                    // type turned into strings, so a null type is sent as "null".
                    if (baseItem.menu_id != null) {
                        try {
                            String subId = baseItem.menu_id;
                            String subTitle = baseItem.parameter;
                            NavigationUtils.create().setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                                    addData("menuId", subId).
                                    addData("contentTitle", baseItem.title).
                                    addData("subMenuIndex", subTitle).
                                    setAction("com.synelin.ikv.GENERAL").navigate();
                        } catch (Exception e) {
                            Log.d("lol", "Ex: " + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        NavigationUtils.create().setContext(AppApplication.app).setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                                addData("contentId", baseItem.id + "").addData("contentType", baseItem.type + "").addData("contentTitle", baseItem.title).setAction(AppGlobals.CATEGORY_ACTION).navigate();
                    }
                }
            });
        }
    }

    public void setMainItem(BaseItem mainItem) {
        this.mainItem = mainItem;
    }

    public void setItems(ArrayList<BaseItem> items) {
        this.items = items;
    }

    public void setType(String type) {
        this.type = type;
    }

    private int getSpanCount() {
        return isGrid() ? 2 : 1;
    }

    /**
     * With isGrid false this builds a horizontal divider; its colour is the config's
     * listSeparator, with one specific value replaced by #ffffff and a null value falling back to
     * the toolbar background colour.
     */
    private RecyclerView.ItemDecoration getItemDecoration() {
        if (isGrid()) {
            return new AppDoubleDecoration((int) GeneralUtils.convertDpToPixel(getResources().getDimension(R.dimen.item_list_padding), AppApplication.app));
        } else {
            String separatorColor = ConfigManager.getInstance().getConfig(AppApplication.app).listSeparator;
            if ("#2f327f".equals(separatorColor))
                separatorColor = "#ffffff";
            if (separatorColor == null)
                separatorColor = ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor;
            Drawable drawable = ContextCompat.getDrawable(AppApplication.app, R.drawable.item_decoration_divider);
            return new AppHorizontalDecoration(drawable, GeneralUtils.getColorFromString(separatorColor));
        }
    }

    private boolean isGrid() {
        return false;
    }

    public void setBaseItem(BaseItem baseItem) {
        this.baseItem = baseItem;
    }
}
