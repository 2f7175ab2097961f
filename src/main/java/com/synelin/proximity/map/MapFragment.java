/*
 * Shows a floor-by-floor indoor map with pins for content items and a swipeable strip of item
 * cards that stays in step with the pins. On view creation it reads the floor list from the app
 * config, picks the starting floor and loads all items, either from a server request or from a
 * bundled "map.json" when offline. Each floor load downloads the floor image, hands it to
 * MapFloorLoader to tile into a fresh TileView, and only once that reports the loaded size does it
 * scale and place the pins. Pins carry their card index as a tag, so tapping a pin moves the pager
 * and selecting a page highlights and centres the pin.
 */
package com.synelin.proximity.map;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torroro.framework.base.views.BaseImageView;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.base.views.TintImageView;
import com.torroro.framework.network.RequestCallback;
import com.torroro.framework.network.model.RequestFailResult;
import com.torroro.framework.network.model.RequestSuccessResult;
import com.torroro.framework.util.Dialogs;
import com.torroro.framework.util.GeneralUtils;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.view.ClickableViewPager;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.manager.RequestManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.config.ConfigMapItem;
import com.synelin.proximity.modules.tileview.TileView;
import com.synelin.proximity.modules.tileview.markers.MarkerLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends AppFragment {

    /**
     * Floors from the config, in dialog order; their titles fill floorNames at the same indices,
     * and currentFloor indexes both.
     */
    public ArrayList<ConfigMapItem> map = null;

    /**
     * Every item of every type from the map response, across all floors; addItems filters it per
     * floor.
     */
    private ArrayList<BaseItem> items;

    private RelativeLayout tileLayout = null;
    private BaseTextView floorText = null;
    private TileView tileView = null;

    private TintImageView floorSelect = null;
    private ImageView iconLeft = null, iconRight = null;

    private LinearLayout itemsLayout = null;
    private ClickableViewPager itemsPager = null;

    private MapPagerAdapter adapter = null;

    private String[] floorNames;

    private int currentFloor = 0;
    private ConfigMapItem configMapItem;

    private MapFloorLoader loader;
    private BaseImageView imageView = null;

    /**
     * Content ids passed in under "data"; when present only these items are pinned, in this order,
     * and more than one id switches to numbered guide pins.
     */
    private ArrayList<Integer> ids;

    /**
     * Last pager scroll state, kept so a card tap during a swipe is ignored.
     */
    private int state = 0;

    private boolean hasIds = false, isGuide = false;

    public MapFragment() {
        layoutId = R.layout.fragment_map;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a "data" argument every item on the floor is pinned.
        if (getArguments().containsKey("data")) {
            ids = (ArrayList<Integer>) getArguments().getSerializable("data");
            hasIds = true;

            if (ids.size() > 1) {
                isGuide = true;
            }
        }

        // Everything below runs only when at least one floor is configured; otherwise the view
        // stays unset.
        map = ConfigManager.getInstance().getConfig(AppApplication.app).map;
        if (map != null && map.size() != 0) {
            floorNames = new String[map.size()];
            for (int i = 0; i < map.size(); i++) {
                floorNames[i] = map.get(i).title;
            }

            // The "floor" argument is matched against each floor's floor value, not its title; if
            // nothing matches, the first floor is kept. The local variable shadows the field,
            // hence this.currentFloor.
            if (getArguments().containsKey("floor")) {
                String currentFloor = getArguments().getString("floor");

                if (currentFloor != null) {
                    for (int i = 0; i < map.size(); i++) {
                        if (map.get(i).floor.equals(currentFloor)) {
                            this.currentFloor = i;
                            break;
                        }
                    }
                }
            }

            iconLeft.setColorFilter(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
            iconRight.setColorFilter(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
            itemsPager.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
            floorText.setBackgroundColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).toolBarBackgroundColor));
            floorText.setTextColor(GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).baseTextColor));

            loadData();

            itemsPager.addOnPageChangeListener(pageListener);

            addClick("floorSelect", "iconLeft", "iconRight");

            // With one floor there is nothing to choose, so the selector is hidden.
            if (map.size() < 2) {
                floorSelect.setVisibility(View.GONE);
            }

            // The info popup opens every time the view is created, with the tour text when more
            // than one id was passed and the plain map text otherwise.
            Intent intent = new Intent(getActivity(), MapInfo.class);
            if (ids == null || ids.size() <= 1) {
                intent.putExtra("description", ConfigManager.getInstance().getConfig(AppApplication.app).map_popup.getLanguageString(AppApplication.app));
            } else {
                intent.putExtra("description", ConfigManager.getInstance().getConfig(AppApplication.app).map_popup_tour.getLanguageString(AppApplication.app));
            }
            startActivity(intent);
        }

    }

    @Override
    protected void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.floorSelect:
                Dialogs.create().setIsListDialog().setCancelAble(true).setListSelectedItem(currentFloor).setListContent(floorNames).setListItemClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Picking the floor already shown leaves the dialog open and reloads
                        // nothing; any other choice closes it and rebuilds the map for that floor.
                        if (which != currentFloor) {
                            dialog.dismiss();

                            currentFloor = which;
                            loadFloor();
                        }
                    }
                }).showDialog(getContext());
                break;

            case R.id.iconLeft:
                paging(-1);
                break;

            case R.id.iconRight:
                paging(1);
                break;
        }

    }

    /**
     * Fills items and then loads the current floor; the response is a JSON object whose keys are
     * item types, each mapped to an array of item objects.
     */
    public void loadData() {
        showLoading();

        if (!AppApplication.app.isOfflineMode()) {
            RequestManager.getMap(getString(R.string.lang), getActivity()).run(AppApplication.app, new RequestCallback() {
                @Override
                public void onSuccess(RequestSuccessResult result) {
                    hideLoading();

                    JSONObject json = result.getJsonObjectData();
                    items = new ArrayList<>();

                    try {
                        Iterator<String> types = json.keys();

                        // Keys whose value is not an array are skipped; a failure partway keeps
                        // the items read so far, and the floor still loads.
                        while (types.hasNext()) {
                            String type = types.next();
                            JSONArray typeList = json.optJSONArray(type);

                            if (typeList != null) {
                                for (int i = 0; i < typeList.length(); i++) {
                                    items.add(new BaseItem(type, typeList.getJSONObject(i)));
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    loadFloor();
                }

                @Override
                public void onFail(RequestFailResult result) {
                    hideLoading();

                    // On a failed request no floor is loaded, so the map stays empty.
                    showError();
                }
            });
        } else {
            hideLoading();

            // Offline mode uses a local "map.json" in the same shape as the server response.
            String data = AppGlobals.ReadMessage(getActivity(), "map.json");

            JSONObject jsonObject = null;

            try {
                jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            items = new ArrayList<>();

            // If parsing failed above, jsonObject is still null and keys() throws, which this
            // catch absorbs, leaving items empty before the floor loads.
            try {
                Iterator<String> types = jsonObject.keys();

                while (types.hasNext()) {
                    String type = types.next();
                    JSONArray typeList = jsonObject.optJSONArray(type);

                    if (typeList != null) {
                        for (int i = 0; i < typeList.length(); i++) {
                            items.add(new BaseItem(type, typeList.getJSONObject(i)));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            loadFloor();
        }

    }

    /**
     * Runs in three stages: the floor image downloads, its ready listener starts MapFloorLoader on
     * the UI thread, and the loader's callback sets the scale and adds pins. A fresh TileView is
     * made first so markers from the previous floor do not remain, and the card strip is hidden
     * until a pin is tapped.
     */
    private void loadFloor() {
        floorText.setText(floorNames[currentFloor]);

        addNewTileView();

        itemsLayout.setVisibility(View.GONE);
        configMapItem = map.get(currentFloor);

        imageView.setImageBitmap(null);
        imageView.setReadyListener(new BaseImageView.ReadyListener() {
            @Override
            public void onReady() {
                String fileName = imageView.getFileName();

                loader = new MapFloorLoader(getActivity(), fileName, tileView);
                loader.setMapFloorLoaderListener(new MapFloorLoader.MapFloorLoaderListener() {
                    @Override
                    public void onFloorLoaded(int width, int height) {
                        tileView.setMarkerTapListener(markerTapListener);
                        // Scale from original map pixels to loaded tile pixels, taken from width
                        // alone and used for both axes; this must be set before addItems, which
                        // reads it.
                        configMapItem.rate = (float) width / configMapItem.origWidth;

                        addItems(configMapItem.origWidth, configMapItem.origHeight);
                    }
                });

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        loader.execute();
                    }
                });
            }
        });

        imageView.downloadImage(configMapItem.url);
    }

    /**
     * Builds the pins and the card list for the current floor together, so a pin's tag is always
     * its card's index in floorItems and in the pager. Items with a null map_floor appear on every
     * floor.
     */
    private void addItems(int origWidth, int origHeight) {
        ArrayList<BaseItem> floorItems = new ArrayList<>();

        if (items != null && items.size() > 0) {
            if (hasIds == true) {
                // Pins follow the order of ids, not of items; only the first item matching each id
                // is pinned, and ids with no item on this floor are skipped without leaving a gap
                // in the tags.
                for (Integer contentId : ids) {
                    for (int i = 0; i < items.size(); i++) {
                        BaseItem obj = items.get(i);

                        if (obj.id == contentId && (obj.map_floor == null || obj.map_floor.equals(configMapItem.floor))) {
                            MapPin pin = new MapPin(getActivity());
                            // The tag is the size before adding, which is the index this item will
                            // get in floorItems.
                            pin.setTag(floorItems.size());

                            if (isGuide) {
                                // Guide numbers come from the item's place in ids, so with ids [7,
                                // 3] item 3 shows "2" even if item 7 is on another floor; a
                                // repeated id takes the number of its first occurrence.
                                pin.setNumber(ids.indexOf(contentId) + 1, GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
                            } else {
                                pin.setPin();
                            }

                            // Items without both coordinates are placed at the map origin.
                            float x = 0, y = 0;

                            // item y coordinates are measured from the bottom of the original map
                            if (obj.map_x != null && obj.map_y != null) {
                                x = Integer.valueOf(obj.map_x) * configMapItem.rate;
                                // Example: origHeight 1500 and rate 0.5 (a 2000 px map loaded at
                                // 1000 px); map_x 400 and map_y 300 give x = 200 and y = (1500 -
                                // 300) * 0.5 = 600.
                                y = (origHeight - Integer.valueOf(obj.map_y)) * configMapItem.rate;
                            }

                            tileView.addMarker(pin, x, y, null, null);
                            floorItems.add(obj);
                            break;
                        }
                    }
                }
            } else {

                for (int i = 0; i < items.size(); i++) {
                    BaseItem obj = items.get(i);

                    if (obj.map_floor == null || obj.map_floor.equals(configMapItem.floor)) {
                        MapPin pin = new MapPin(getActivity());
                        pin.setTag(floorItems.size());

                        if (isGuide) {
                            pin.setNumber(i + 1, GeneralUtils.getColorFromString(ConfigManager.getInstance().getConfig(AppApplication.app).takeBgColor));
                        } else {
                            pin.setPin();
                        }

                        float x = 0, y = 0;

                        if (obj.map_x != null && obj.map_y != null) {
                            x = Integer.valueOf(obj.map_x) * configMapItem.rate;
                            y = (origHeight - Integer.valueOf(obj.map_y)) * configMapItem.rate;
                        }

                        tileView.addMarker(pin, x, y, null, null);
                        floorItems.add(obj);
                    }
                }
            }
        }

        // A new adapter replaces the one from the previous floor, so pager positions always refer
        // to this floor's floorItems.
        adapter = new MapPagerAdapter(getActivity().getSupportFragmentManager(), floorItems, false);
        itemsPager.setAdapter(adapter);

        itemsPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps are ignored unless the pager is idle, so the end of a swipe does not open
                // an item.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    BaseItem obj = floorItems.get(itemsPager.getCurrentItem());
                    // The flag is stored before navigating, for the screen that opens next to
                    // read.
                    Prefs.getInstance(AppApplication.app).setBoolean("comeFromMap", true);

                    NavigationUtils.create()
                            .setContext(AppApplication.app)
                            .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setAction(AppGlobals.CATEGORY_ACTION)
                            .addData("contentId", obj.id + "")
                            .addData("contentType", obj.type)
                            .addData("contentTitle", obj.title)
                            .navigate();
                }
            }
        });
    }

    /**
     * Replaces the map view completely: the old TileView is hidden and destroyed, the container is
     * emptied, and a new one is added, so no markers or listeners carry over between floors.
     */
    public void addNewTileView() {
        if (tileView != null) {
            tileView.setVisibility(View.GONE);
            tileView.destroy();
        }

        tileLayout.removeAllViews();
        tileView = new TileView(AppApplication.app);
        tileLayout.addView(tileView);

        tileView.setPanUpdateListener(new TileView.PanUpdateListener() {
            public void onPanStart() {
            }

            // After a pan ends, the selected marker has its selected look applied again.
            public void onPanEnd() {
                if (tileView.getMarkerLayout().getSelectedMarker() != null)
                    ((MapPin) tileView.getMarkerLayout().getSelectedMarker()).setSelected();
            }
        });

    }

    /**
     * Pin taps open the card strip at the pin's tag; taps on empty map hide it.
     */
    private MarkerLayout.MarkerTapListener markerTapListener = new MarkerLayout.MarkerTapListener() {
        @Override
        public void onMarkerTap(View v) {
            itemsLayout.setVisibility(View.VISIBLE);

            int position = (int) v.getTag();
            // If the page actually changes, pageListener then highlights and centres the pin;
            // changeIcons is also called here because tapping the pin of the current page fires no
            // page change.
            itemsPager.setCurrentItem(position);
            changeIcons();
        }

        @Override
        public void onMapTap() {
            itemsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Keeps the map in step with the pager: the previously selected pin is cleared, the new page's
     * pin is selected, and the map slides to centre it at the current zoom.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            View v = tileView.getMarkerLayout().getMarkerFromPosition(position);

            if (tileView.getMarkerLayout().getSelectedMarker() != null) {
                View prevMarker = tileView.getMarkerLayout().getSelectedMarker();
                tileView.getMarkerLayout().setSelectedMarker(null);
                ((MapPin) prevMarker).setUnSelected();
            }

            tileView.getMarkerLayout().setSelectedMarker(v);

            tileView.slideToAndCenterWithScale((int) v.getX(), (int) v.getY(), v.getWidth(), v.getHeight(), tileView.getScale());
            changeIcons();
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            MapFragment.this.state = state;
        }
    };

    /**
     * Moves the pager by value pages only if the target is inside 0..count-1; for example, from
     * page 0 a step of -1 is ignored.
     */
    private void paging(int value) {
        int currentItem = itemsPager.getCurrentItem();
        int lastitem = adapter.getCount() - 1;

        if (currentItem + value >= 0 && currentItem + value <= lastitem) {
            itemsPager.setCurrentItem(currentItem + value);
        }
    }

    /**
     * Both arrows start visible and are hidden at the ends; with one card both are hidden, and
     * with three cards on page 2 only the right arrow is hidden.
     */
    private void changeIcons() {
        iconLeft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.VISIBLE);

        int currentItem = itemsPager.getCurrentItem();
        int lastitem = adapter.getCount() - 1;

        if (lastitem == 0) {
            iconLeft.setVisibility(View.INVISIBLE);
            iconRight.setVisibility(View.INVISIBLE);
        } else if (currentItem == 0) {
            iconLeft.setVisibility(View.INVISIBLE);
        } else if (currentItem == lastitem) {
            iconRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The tile view is paused and resumed with the fragment; it may be null before the first floor
     * load or after the view is destroyed.
     */
    public void onPause() {
        super.onPause();

        if (tileView != null) {
            tileView.pause();
        }
    }

    public void onResume() {
        super.onResume();

        if (tileView != null) {
            tileView.resume();
        }
    }

    /**
     * The floor loader, if one was started, is cancelled before the tile view it draws into is
     * destroyed, and tileView is nulled so later lifecycle calls skip it.
     */
    public void onDestroyView() {
        super.onDestroyView();

        if (loader != null) {
            loader.cancel();
        }

        if (tileView != null) {
            tileView.destroy();
        }

        tileView = null;
    }

}
