/*
 * Shows indoor navigation on a Google map. onViewCreated first checks that the NavigationEngine
 * holds both the map and its info, then reads the "data" argument into either a tour (several ids)
 * or a single take-me object, and builds a UserNavigationController for the user's position and a
 * NavigationViewController with a RoutePlanner and NavigationHelper for the map and routes.
 * Position and beacon events reach userListener, which filters them by location source and level
 * before handing them to the NavigationHelper; mapListener picks the first level and shows the
 * take-me object once the map is drawn. A bottom ViewPager lists the tour stops or a single
 * object: paging to a stop selects or routes to it, and a tap opens its detail. The controllers
 * read and change this fragment's state through its public getters and setters.
 */
package com.synelin.proximity.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.Dialogs;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.navi.engine.IDataAccess;
import com.synelin.navi.engine.NavigationEngine;
import com.synelin.navi.map.MapHelper;
import com.synelin.navi.map.PathHelper;
import com.synelin.navi.model.AreaModel;
import com.synelin.navi.model.BeaconModel;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.navigation.beacon.Beacons;
import com.synelin.navigation.controllers.NavigationViewController;
import com.synelin.navigation.controllers.UserNavigationController;
import com.synelin.navigation.helper.IRoutePlan;
import com.synelin.navigation.helper.NavigationHelper;
import com.synelin.navigation.interfaces.IBeaconModelData;
import com.synelin.navigation.interfaces.IEventListener;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.navigation.interfaces.INavigation;
import com.synelin.navigation.interfaces.INavigationActivityControl;
import com.synelin.navigation.util.RoutePlanner;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.view.ClickableViewPager;
import com.synelin.proximity.manager.ConfigManager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.config.ConfigClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Indoor navigation screen on a Google map (useXONavigation): the map, the user's position from beacons/GPS,
 * routes to a selected object, a guided tour (several ids in "data") or a single "take me" object (one id).
 * The map and its buttons belong to the NavigationViewController, the user's position to the
 * UserNavigationController; this fragment owns both and is their INavigationActivityControl.
 */
public class XOMapNavigationFragment extends AppFragment implements INavigationActivityControl {

    /** beacons moved by hand on the map (debug), by beacon id; MapInfoModel uses them instead of the stored ones */
    public static Map<String, BeaconModel> draggedMarkers = null;
    /** level forced for the beacon position (debug), null: the level with the most visible beacons */
    public static String levelWithMostBeacons = null;
    /** fixed start position (debug) for the route handed to Google Maps; the test position of BeaconLocationHandler */
    public static final LatLng DEBUG_FIX_POS = new LatLng(47.496367, 19.039449);
    /** true while a detail opened from this map is shown (the detail then hides its own "take me" button) */
    public static boolean IS_FROM_HERE = false;

    /**
     * Fill colour of the round tour-stop markers built by setPurpleMarkerBitmap.
     */
    private static final int MARKER_PURPLE = Color.rgb(0x80, 0x00, 0x80);

    // views (found by id name)
    private BaseTextView floorText = null;
    private RelativeLayout itemsLayout = null;
    private ClickableViewPager itemsPager = null;

    /**
     * Built in onViewCreated; each call asks the NavigationEngine singleton again, so the
     * controllers always see the map the engine currently holds.
     */
    private IDataAccess data;
    private UserNavigationController navigationController;
    private NavigationViewController viewController;
    private RoutePlanner routePlanner;
    private NavigationHelper navigationHelper;

    /**
     * Set by readArguments when more than one id arrives; guideItems then holds only the ids that
     * resolved to map objects, so its indices can differ from the argument list.
     */
    private boolean isGuide = false;
    private ArrayList<BaseItem> guideItems;
    private int currentGuideItem = 0;
    /**
     * Filled by the controllers through getMarkerDatas, keyed by the stop's index in guideItems;
     * selectGuideItem looks stops up here.
     */
    private Map<Integer, MapHelper.MarkerData> markerDatas = new HashMap<>();
    /**
     * Key 0 holds the single take-me id; takeMeShown makes the map centre on takeMeObj only on the
     * first EVENT_MAP_DRAWN after it is set.
     */
    private Map<Integer, String> takeMeItem;
    private CommonObjectModel takeMeObj;
    private boolean takeMeShown = false;

    /**
     * While true, onUserLocation no longer pans to the user; set when the user moves the map and
     * whenever arguments name objects, so the map stays on them.
     */
    private boolean manualDrag = false;
    private boolean showSingle = false;
    private boolean showDetectedBeaconsEnabled = true;
    private boolean beaconUpdateEnabled = false;
    private boolean overlayDrawn = false;
    /**
     * Compared with LOCATION_SOURCE_GPS and LOCATION_SOURCE_BEACONS in onUserLocation; a value
     * equal to neither lets every location through.
     */
    private int locationSource = 0;

    private MapPagerAdapter adapter;
    /**
     * Last scroll state of itemsPager; taps open a detail only when it is idle, so a swipe that
     * ends on a page does not also count as a tap.
     */
    private int pagerState = ViewPager.SCROLL_STATE_IDLE;

    public XOMapNavigationFragment() {
        this.layoutId = R.layout.fragment_xo_map;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        data = new IDataAccess() {
            @Override
            public MapModel getMap() {
                return NavigationEngine.getInstance().getMapData();
            }

            @Override
            public MapInfoModel getMapInfo() {
                return NavigationEngine.getInstance().getMapInfo();
            }
        };
        // Without map data the screen only shows a toast: no controllers are built, so the
        // controller getters return null and the listeners are never registered.
        if (data.getMapInfo() == null || data.getMap() == null) {
            Toast.makeText(getActivity(), getString(R.string.coming_soon), Toast.LENGTH_LONG).show();
            return;
        }
        // Runs after the check above because readArguments and startLevelId look objects up in
        // data.getMap().
        readArguments();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Only beacons that the map info knows by id count as having data; the controller gets
        // their models straight from the map info.
        navigationController = new UserNavigationController(activity, getLifecycle(), new IBeaconModelData() {
            @Override
            public boolean hasDataForBeacon(String id) {
                return data.getMapInfo().getBeaconById(id) != null;
            }

            @Override
            public BeaconModel getDataForBeacon(String id) {
                return data.getMapInfo().getBeaconById(id);
            }
        });
        navigationController.onCreate();
        // From here userListener receives location, beacon and visible-beacon events.
        navigationController.addEventListener(userListener);

        // adds the map view into contentSlot and takes the buttons of viewHolder (the fragment's view is attached)
        viewController = new NavigationViewController(activity, this, getLifecycle(), data);
        // The planner and the helper both need the view controller, and the helper needs the
        // planner, so they are built in this order before being handed back to the view
        // controller.
        routePlanner = new RoutePlanner(this, viewController, data);
        navigationHelper = new NavigationHelper(this, viewController, routePlanner);
        viewController.setNavigationHelper(navigationHelper);
        viewController.setNavControl(this);
        // The view controller listens to its own events as well; mapListener is added after it.
        viewController.addEventListener(viewController);
        viewController.addEventListener(mapListener);

        itemsPager.addOnPageChangeListener(pageListener);
        itemsPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // adapter is null until a pager has been shown; position indexes the adapter's
                // current items.
                if (pagerState == ViewPager.SCROLL_STATE_IDLE && adapter != null) {
                    openDetail(adapter.getItems().get(position));
                }
            }
        });
        // A tour shows its stops at once; a single take-me object gets its page later through
        // putTakeMeObjectInViewPager.
        if (isGuide) {
            showGuidePager();
        }
    }

    // "data": the ids of the objects to show (a tour when more than one), as sent by the item detail
    private void readArguments() {
        // The list may hold BaseItems or plain ids; nulls are skipped and anything else becomes
        // its string, so [item with id 12, "15"] gives ["12", "15"] and starts a tour.
        Object arg = getArguments() != null ? getArguments().getSerializable("data") : null;
        if (!(arg instanceof List)) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (Object o : (List<?>) arg) {
            if (o instanceof BaseItem) {
                ids.add(String.valueOf(((BaseItem) o).id));
            } else if (o != null) {
                ids.add(String.valueOf(o));
            }
        }
        // An empty or missing list leaves both isGuide and takeMeItem unset, so the map opens on
        // the default level.
        if (ids.size() > 1) {
            isGuide = true;
            guideItems = new ArrayList<>();
            for (String id : ids) {
                // Ids with no map object are dropped, so guideItems can be shorter than ids or
                // even empty.
                CommonObjectModel obj = data.getMap().getObjectById(id);
                if (obj != null) {
                    guideItems.add(obj.toBaseItem());
                }
            }
            manualDrag = true;
        } else if (ids.size() == 1) {
            takeMeItem = new LinkedHashMap<>();
            takeMeItem.put(0, ids.get(0));
            showSingle = true;
            manualDrag = true;
        }
    }

    // first level shown: the take-me object's, the tour's first stop's, or the default one
    private String startLevelId() {
        String levelId = null;
        if (takeMeItem != null) {
            CommonObjectModel obj = data.getMap().getObjectById(takeMeItem.get(0));
            levelId = obj != null ? obj.getLevel() : null;
        } else if (isGuide && guideItems.size() > 0) {
            levelId = guideItems.get(0).map_floor;
        }
        // A level the map info does not know falls back to null, which makes showDefaultLevel use
        // its own default.
        if (levelId != null && data.getMapInfo().getAreaLevelByLevelId(levelId) == null) {
            levelId = null;
        }
        return levelId;
    }

    private final IEventListener mapListener = new IEventListener() {
        @Override
        public void onEvent(int eventCode, Object context) {
            // The first level is chosen only once the view is ready; takeMeObj is set from outside
            // through setTakeMeObj.
            if (eventCode == NavigationViewController.EVENT_VIEW_READY) {
                viewController.showDefaultLevel(startLevelId());
            } else if (eventCode == NavigationViewController.EVENT_MAP_DRAWN) {
                if (takeMeObj != null && !takeMeShown) {
                    takeMeShown = true;
                    viewController.showObject(takeMeObj.id);
                }
            }
        }
    };

    private final IEventListener userListener = new IEventListener() {
        @Override
        public void onEvent(int eventCode, Object context) {
            // Events can arrive before the helper exists or after the view is gone; they are
            // dropped then.
            if (navigationHelper == null || getActivity() == null || getView() == null) {
                return;
            }
            switch (eventCode) {
                case INavigation.EVENT_USER_MAP_LOCATION_UPDATE:
                    onUserLocation((IMapLocation) context);
                    break;
                case INavigation.EVENT_BEACONS_UPDATE:
                    viewController.showNearByBeacons((Beacons) context);
                    break;
                case INavigation.EVENT_VISIBLE_BEACONS_UPDATE:
                    drawDetectedBeacons();
                    break;
                default:
                    break;
            }
        }
    };

    private void onUserLocation(IMapLocation location) {
        if (!beaconUpdateEnabled || location == null) {
            return;
        }
        // A GPS-only source drops locations without a GPS signal and a beacon-only source drops
        // those with one; Boolean.TRUE.equals treats a null signal as no GPS.
        if ((locationSource == LOCATION_SOURCE_GPS && !Boolean.TRUE.equals(location.isGPSSignal()))
                || (locationSource == LOCATION_SOURCE_BEACONS && Boolean.TRUE.equals(location.isGPSSignal()))) {
            return;
        }
        String levelId = location.getLevelId();
        // A null or unknown level clears the user's position on the map instead of keeping the
        // last one.
        if (levelId == null || data.getMapInfo().getAreaLevelByLevelId(levelId) == null) {
            // not on a level of the building
            navigationHelper.setUserPosition(null, false);
            return;
        }
        navigationHelper.setUserPosition(location, true);
        if (navigationHelper.getSelectedObject() != null) {
            // the route follows the user
            navigationHelper.setSelectedObject(navigationHelper.getSelectedObject());
        }
        // The camera follows the user only until the map is moved by hand or an object was given
        // in the arguments.
        if (!manualDrag) {
            goToUser();
        }
    }

    private void drawDetectedBeacons() {
        if (viewController.mhelper == null) {
            return;
        }
        // The overlay is cleared only when the debug flag is off; with the flag on but drawing
        // disabled or no current level, an overlay already drawn stays.
        if (AppApplication.DEBUG_SHOW_DETECTED_BEACONS && showDetectedBeaconsEnabled
                && navigationHelper.getCurrentLevelId() != null) {
            viewController.mhelper.drawBeaconOverlay(
                    data.getMapInfo().getBeaconsByLevel(navigationHelper.getCurrentLevelId()),
                    navigationController.beaconLocationHandler);
        } else if (!AppApplication.DEBUG_SHOW_DETECTED_BEACONS) {
            viewController.mhelper.clearBeaconOverlay();
        }
    }

    // the level switch of the NavigationHelper draws only when an area is selected
    private void selectAreaOf(String levelId) {
        // An unknown level leaves viewController.selectedArea as it was.
        MapInfoModel.AreaLevel areaLevel = levelId != null ? data.getMapInfo().getAreaLevelByLevelId(levelId) : null;
        if (areaLevel != null) {
            viewController.selectedArea = areaLevel.getArea();
        }
    }

    // INavigationActivityControl

    @Override
    public UserNavigationController navigationController() {
        return navigationController;
    }

    @Override
    public NavigationViewController viewController() {
        return viewController;
    }

    @Override
    public void setLocationSource(int source) {
        locationSource = source;
    }

    @Override
    public void startRecording(boolean startBluetooth) {
        navigationController.startRecording(startBluetooth);
    }

    @Override
    public void mapMovedOrChanged() {
        manualDrag = true;
    }

    @Override
    public void setSelectedObject(CommonObjectModel object, boolean panOnMap) {
        navigationHelper.setSelectedObject(object);
        // The camera pans only for a non-null object; a null object is still passed to the helper.
        if (object != null && panOnMap) {
            navigationHelper.goToSelectedObject();
        }
    }

    @Override
    public void setCurrentLevel(String levelId) {
        // The area is selected before the level is set, since the helper draws a level switch only
        // with an area selected.
        selectAreaOf(levelId);
        navigationHelper.setCurrentLevelId(levelId);
    }

    @Override
    public void goToUser() {
        // Without a known user position this does nothing, not even select an area.
        if (navigationHelper.getUserPosition() == null) {
            return;
        }
        selectAreaOf(navigationHelper.getUserPosition().getLevelId());
        navigationHelper.goToUserPosition();
    }

    @Override
    public void demoTogglePause() {
        // no recorded demo is replayed on this screen
    }

    // state read by the controllers

    public IDataAccess getData() {
        return data;
    }

    public NavigationHelper getNavigationHelper() {
        return navigationHelper;
    }

    public IRoutePlan getRoutePlan() {
        return routePlanner;
    }

    public boolean hasRoute() {
        // False until the planner has been built in onViewCreated.
        return routePlanner != null && routePlanner.hasRoute();
    }

    public boolean isZoneMode() {
        // Without a config or its xoMapConfig, the debug default decides zone mode.
        ConfigClass config = ConfigManager.getInstance().getConfig(AppApplication.app);
        if (config == null || config.xoMapConfig == null) {
            return AppApplication.DEBUG_OVERWRITE_ZONE_MODE;
        }
        return config.xoMapConfig.OnlyZoneMode;
    }

    public boolean isGuide() {
        return isGuide;
    }

    public List<BaseItem> getGuideItems() {
        return guideItems;
    }

    public int getCurrentGuideItem() {
        return currentGuideItem;
    }

    public void setCurrentGuideItem(int index) {
        currentGuideItem = index;
        // The pager is moved only when it is on another page and index is within the adapter;
        // currentGuideItem is set first, so the onPageSelected that follows sees the same index
        // and does not select the stop a second time.
        if (isGuide && itemsPager != null && adapter != null && index >= 0 && index < adapter.getCount()
                && itemsPager.getCurrentItem() != index) {
            itemsPager.setCurrentItem(index);
        }
    }

    /** the marker data of the tour's stops drawn on the map, by their index in the tour */
    public Map<Integer, MapHelper.MarkerData> getMarkerDatas() {
        return markerDatas;
    }

    public boolean getManualDrag() {
        return manualDrag;
    }

    public void setManualDrag(boolean manualDrag) {
        this.manualDrag = manualDrag;
    }

    public boolean isShowSingle() {
        return showSingle;
    }

    public void setShowSingle(boolean showSingle) {
        this.showSingle = showSingle;
    }

    public void setShowDetectedBeaconsEnabled(boolean enabled) {
        showDetectedBeaconsEnabled = enabled;
    }

    public boolean isBeaconUpdateEnabled() {
        return beaconUpdateEnabled;
    }

    public void setBeaconUpdateEnabled(boolean enabled) {
        beaconUpdateEnabled = enabled;
    }

    // take me

    /** the id of the object to take the user to, null when there is none */
    public Map<Integer, String> getTakeMeItem() {
        return takeMeItem;
    }

    public CommonObjectModel getTakeMeObj() {
        return takeMeObj;
    }

    public void setTakeMeObj(CommonObjectModel takeMeObj) {
        this.takeMeObj = takeMeObj;
    }

    public void clearTakeMe() {
        // Outside a tour the bottom pager is hidden with the take-me state; in a tour the stops
        // stay.
        takeMeItem = null;
        takeMeObj = null;
        if (!isGuide && itemsLayout != null) {
            itemsLayout.setVisibility(View.GONE);
        }
    }

    public void putTakeMeObjectInViewPager(CommonObjectModel item) {
        ArrayList<BaseItem> items = new ArrayList<>();
        // Replaces whatever the pager showed with one non-tour page for this object.
        items.add(item.toBaseItem());
        showPager(items, false);
    }

    public void showBottomPager(AreaModel area) {
        // An area never replaces the tour's stops.
        if (area == null || isGuide) {
            return;
        }
        ArrayList<BaseItem> items = new ArrayList<>();
        items.add(area.toBaseItem());
        showPager(items, false);
    }

    private void showPager(ArrayList<BaseItem> items, boolean guide) {
        if (itemsPager == null) {
            return;
        }
        // Each call makes a new adapter, so listeners set on the previous one, such as the tour's
        // see listener, are lost.
        adapter = new MapPagerAdapter(getChildFragmentManager(), items, guide);
        itemsPager.setAdapter(adapter);
        itemsLayout.setVisibility(View.VISIBLE);
    }

    // the tour's stops; "seen" on a stop routes to the next one not seen yet
    private void showGuidePager() {
        // When no stop resolved to a map object, no pager is shown at all.
        if (guideItems.size() == 0) {
            return;
        }
        showPager(guideItems, true);
        adapter.setSeeListener(new MapPagerAdapter.SeeListener() {
            @Override
            public void onSee() {
                // Marks the page on show as seen; getNext gives -1 when no stop is left unseen,
                // which ends the tour with a dialog instead of routing.
                adapter.setSee(itemsPager.getCurrentItem());
                int next = adapter.getNext();
                if (next == -1) {
                    Dialogs.create().setText(getString(R.string.tour_over)).showDialog(getActivity());
                    return;
                }
                setCurrentGuideItem(next);
                selectGuideItem(next);
            }
        });
    }

    // the stop's marker when it is on the level shown (map clicks are ignored during a route), else route to it
    private void selectGuideItem(int index) {
        MapHelper.MarkerData markerData = markerDatas.get(index);
        // The marker is clicked only when there is no route and the stop is on the level on show;
        // otherwise the stop is looked up again and selected with panning, which routes to it.
        if (markerData != null && !hasRoute() && markerData.object.getLevel() != null
                && markerData.object.getLevel().equals(navigationHelper.getCurrentLevelId())) {
            viewController.onMapObjectClick(markerData);
        } else {
            CommonObjectModel obj = data.getMap().getObjectById(String.valueOf(guideItems.get(index).id));
            if (obj != null) {
                setSelectedObject(obj, true);
            }
        }
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Programmatic moves from setCurrentGuideItem already set currentGuideItem, so only
            // swipes by the user reach selectGuideItem here.
            if (isGuide && position != currentGuideItem) {
                currentGuideItem = position;
                selectGuideItem(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            pagerState = state;
        }
    };

    private void openDetail(BaseItem item) {
        // Stays true until this fragment resumes, so the detail opened now hides its "take me"
        // button.
        IS_FROM_HERE = true;
        Prefs.getInstance(AppApplication.app).setBoolean("comeFromMap", true);
        // Navigation uses the application context, hence the new-task flag.
        NavigationUtils.create()
                .setContext(AppApplication.app)
                .setAction(AppGlobals.CATEGORY_ACTION)
                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addData("contentId", item.id + "")
                .addData("contentType", item.type)
                .addData("contentTitle", item.title)
                .navigate();
    }

    // map drawing

    /**
     * A round purple marker with the number of a tour stop ("3." shows 3), bigger when highlighted.
     */
    public MarkerOptions setPurpleMarkerBitmap(LatLng position, String label, boolean highlight) {
        // Highlighted markers are drawn at the larger highlight width and placed at the top
        // z-index.
        int size = highlight ? PathHelper.HIGHLIGHT_ICON_WIDTH : PathHelper.DEFAULT_ICON__WIDTH;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float radius = size / 2f;

        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(MARKER_PURPLE);
        canvas.drawCircle(radius, radius, radius, bgPaint);

        // Only the text before the first dot is drawn: "3." shows "3", "12.b" shows "12", and a
        // null label draws no text.
        String[] parts = label != null ? label.split("\\.") : new String[0];
        String number = parts.length > 0 ? parts[0] : "";
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The text is half the marker's size; for a 60-pixel marker the radius and text size are
        // 30. Since ascent is negative, subtracting half of ascent plus descent moves the baseline
        // so the glyphs sit centred on the circle.
        textPaint.setTextSize(radius);
        canvas.drawText(number, radius, radius - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);

        return new MarkerOptions()
                .position(position)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 0.5f)
                .zIndex(highlight ? MapHelper.zIndexTop : MapHelper.zIndexNormal);
    }

    public boolean isOverlayDrawn() {
        return overlayDrawn;
    }

    /** the white ground under the level plans, drawn once */
    public void setWhiteOverlay() {
        // Needs the map helper and a current level; overlayDrawn turns true only when that level
        // is found, so callers can retry until isOverlayDrawn reports it.
        if (viewController == null || viewController.mhelper == null || navigationHelper.getCurrentLevelId() == null) {
            return;
        }
        LevelModel level = data.getMapInfo().getLevelById(navigationHelper.getCurrentLevelId());
        if (level != null) {
            viewController.mhelper.setWhiteOverlay(level);
            overlayDrawn = true;
        }
    }

    /** the area and level on show */
    public void setInfos(AreaModel area) {
        // A null area hides the floor label; the level title is shown only when the current level
        // is known.
        if (floorText != null) {
            floorText.setText(area != null ? area.title : null);
            floorText.setVisibility(area != null ? View.VISIBLE : View.GONE);
        }
        LevelModel level = navigationHelper.getCurrentLevelId() != null
                ? data.getMapInfo().getLevelById(navigationHelper.getCurrentLevelId()) : null;
        if (floorSelect != null && level != null) {
            floorSelect.setText(level.title);
        }
    }

    /**
     * Called when the route was planned again: while there is a route the screen stays on, the heading is
     * sensed and the route button stops the route.
     */
    public void updaterouteLevelGraph(String levelId, boolean routeUpdated) {
        // Acts only when a route was actually replanned and still exists; otherwise screen,
        // sensors and button stay as they are.
        if (!routeUpdated || !hasRoute() || getActivity() == null) {
            return;
        }
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        navigationController.startSensorSensing();
        if (navigateFromExhibit != null) {
            navigateFromExhibit.setVisibility(View.VISIBLE);
            navigateFromExhibit.setText(getString(android.R.string.cancel));
            navigateFromExhibit.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_stop, 0, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IS_FROM_HERE = false;
    }

    @Override
    public void onDestroyView() {
        // The map view is removed through the activity's fragment manager, allowing state loss so
        // this also works after the activity has saved its state; the keep-screen-on flag is
        // cleared only in this branch.
        if (viewController != null && viewController.getMapView() != null && getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(viewController.getMapView())
                    .commitAllowingStateLoss();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        super.onDestroyView();
    }
}
