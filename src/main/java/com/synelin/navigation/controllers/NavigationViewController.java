/*
 * Drives an indoor map screen built on a Google Maps fragment: the map fragment is created at the
 * lifecycle's ON_CREATE, and once the map is ready the controller sets its camera, click and drag
 * listeners. Through the MapHelper and PathHelper it creates at that point, it draws each level's
 * objects, overlays, routes, beacon debug markers and the user's position marker. Level changes
 * come from the building switcher or showObject and pass into the navigation control's
 * setCurrentLevel; drawMap renders a level and fires EVENT_MAP_DRAWN, which onEvent handles by
 * retitling the toolbar and recentring on the user. Shared state such as selectedMarker, the
 * near-you flags and currentLevel ties place highlighting, marker icons and the route button
 * together. The nested ViewHolder owns the on-screen controls and the pulsing user dot.
 */
package com.synelin.navigation.controllers;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.torroro.framework.base.views.BaseTextView;
import com.synelin.ikv.R;
import com.synelin.navi.engine.IDataAccess;
import com.synelin.navi.engine.path.model.Node;
import com.synelin.navi.fragments.MapViewFragment;
import com.synelin.navi.map.MapHelper;
import com.synelin.navi.map.PathHelper;
import com.synelin.navi.model.AreaModel;
import com.synelin.navi.model.BeaconModel;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapInfoModel.AreaLevel;
import com.synelin.navi.model.MapModel;
import com.synelin.navi.model.PlaceModel;
import com.synelin.navi.utils.ResourceUtil;
import com.synelin.navigation.beacon.BeaconWrapper;
import com.synelin.navigation.beacon.Beacons;
import com.synelin.navigation.dialogs.BuildingSwitcherDialog;
import com.synelin.navigation.helper.IMapTool;
import com.synelin.navigation.helper.IRoutePlan;
import com.synelin.navigation.helper.NavigationHelper;
import com.synelin.navigation.interfaces.AbstractEventDispatcher;
import com.synelin.navigation.interfaces.IEventListener;
import com.synelin.navigation.interfaces.ILiveBeacon;
import com.synelin.navigation.interfaces.ILocation;
import com.synelin.navigation.interfaces.IMapLocation;
import com.synelin.navigation.interfaces.INavigationActivityControl;
import com.synelin.navigation.util.LatLngFactory;
import com.synelin.navigation.util.RoutePlanner;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.base.AppToolbarActivity;
import com.synelin.proximity.map.MapActivity;
import com.synelin.proximity.map.XOMapNavigationFragment;
import com.synelin.proximity.models.BaseItem;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.apache.commons.collections4.map.HashedMap;

/**
 * Observes the host lifecycle (registered in the constructor), implements the map-tool overrides
 * such as drawMap, drawRoute and removeMap, receives dispatched events and handles marker drags;
 * as an event dispatcher it also notifies its own listeners of EVENT_VIEW_READY and
 * EVENT_MAP_DRAWN.
 */
public class NavigationViewController extends AbstractEventDispatcher implements LifecycleObserver, IMapTool, IEventListener, GoogleMap.OnMarkerDragListener {
    public static final String TAG = NavigationViewController.class.getSimpleName();
    /**
     * Zoom level used by showObject and drawMap when animating in on a location; it is public,
     * static and non-final, so any code can change it for every instance at once.
     */
    public static int ZOOM_TO_LOC = 21;
    private AppCompatActivity mCtx;
    private XOMapNavigationFragment fragment;
    private Lifecycle mLifecycle;
    private IDataAccess mData;
    private INavigationActivityControl mNavControl;
    /**
     * Created on the first onMapReady, so it is null until the map is ready; draws and looks up
     * the object markers.
     */
    public MapHelper mhelper;
    /**
     * Also null until onMapReady; several methods below return early or return false while it is
     * null.
     */
    PathHelper phelper;
    
    /**
     * Sent to listeners from onMapReady after the map is configured and its listeners are
     * attached.
     */
    public static final int EVENT_VIEW_READY = 3000;
    /**
     * Sent from drawMap after a level has been drawn; onEvent reacts to it.
     */
    public static final int EVENT_MAP_DRAWN = 3001;
    private boolean mapEnabled = false;

    /**
     * Pairs a beacon's stored model with its live scan reading.
     */
    public interface BeaconMarkerInfo {
        BeaconModel getModel();

        Beacon getBeacon();
    }

    public boolean getDrawNearbyBeacons() {
        return drawNearbyBeacons;
    }

    /**
     * Only changes the flag; beacon markers already on the map are removed on the next
     * showNearByBeacons call.
     */
    public void drawNearbyBeacons(boolean drawNearbyBeacons) {
        this.drawNearbyBeacons = drawNearbyBeacons;
    }

    /**
     * Created in onCreate together with mGui; both are null before that.
     */
    private MapViewFragment mapView;
    private ViewHolder mGui;
    public AreaModel selectedArea;
    /**
     * Flags read by drawMap to choose overlays: by default the map overlay and level marker icons
     * are drawn, places and paths are not.
     */
    private boolean showLevelMarkers = true;
    private boolean showPath = false;
    private boolean showPlaces = false;
    private boolean showMap = true;

    /**
     * Id of the last clicked object; onMapObjectClick treats another click on the same id as a
     * repeat and only reshows the route button.
     */
    private String prevMarkerID = "-1";
    private boolean demoMode = false;
    NavigationHelper navigationHelper;
    private boolean drawNearbyBeacons = false;
    /**
     * Every place on every level, built lazily by the first isInside call and reused afterwards.
     */
    private ArrayList<PlaceModel> allPlaces = null;
    /**
     * Passed to the path helper as the start point whenever an object is clicked.
     */
    private LatLng userStartLocation = null;

    /**
     * Registers itself with the lifecycle, so the annotated onCreate runs when the owner reaches
     * ON_CREATE; the map and view holder do not exist before then.
     */
    public NavigationViewController(AppCompatActivity ctx, XOMapNavigationFragment fragment, Lifecycle lifecycle, IDataAccess data) {
        mCtx = ctx;
        this.fragment = fragment;
        mLifecycle = lifecycle;
        mData = data;
        mLifecycle.addObserver(this);
    }

    public void setNavigationHelper(NavigationHelper navigationHelper) {
        this.navigationHelper = navigationHelper;
    }

    public void setUserStartLocation(LatLng latLng) {
        userStartLocation = latLng;
    }

    public CommonObjectModel getSelectedObject() {
        return selectedMarker != null ? selectedMarker.object : null;
    }

    public void setNavControl(INavigationActivityControl control) {
        mNavControl = control;
    }

    /**
     * Needs the view holder to exist; callers other than onCreate must check getView first, as
     * setDemoMode does.
     */
    void updateDemoMode() {
        if (demoMode) {
            getView().btnDemoPause.setVisibility(View.VISIBLE);
        } else {
            getView().btnDemoPause.setVisibility(View.INVISIBLE);
        }
    }

    public void setDemoMode(boolean enabled) {
        demoMode = enabled;
        // Before onCreate builds the view holder the flag is only stored; onCreate applies it
        // afterwards.
        if (getView() != null && getView().btnDemoPause != null) {
            updateDemoMode();
        }
    }

    @Override
    public void onEvent(int what, Object data) {
        // Runs after drawMap finishes a level: clears the level-changing flag, puts the current
        // level's title in the toolbar and, unless the user has dragged the map by hand, recentres
        // on the user.
        if (what == EVENT_MAP_DRAWN) {
            fragment.setInfos(selectedArea);
            Log.d("lol","EVENTCHANGE");
            navigationHelper.setLevelChanging(false);
            if(fragment!=null){
                // The title comes from the navigation helper's current level id, not from the area
                // picked in the switcher.
                LevelModel level = fragment.getData().getMapInfo().getLevelById(fragment.getNavigationHelper().getCurrentLevelId());
                ((AppToolbarActivity)fragment.getActivity()).setToolBarTitle(level.title,true);
                if(!fragment.getManualDrag()){
                    getControl().goToUser();
                    getView().setValuesAfterUserLocation();
                }
            }
        }

    }

    public ViewHolder getView() {
        return mGui;
    }

    public MapViewFragment getMapView() {
        return mapView;
    }

    /**
     * currentLevel is the level id last passed to drawMap and stops a redraw of the same level.
     */
    String currentLevel = null;
    String currentPlace = null;

    /**
     * Prefers the activity when it implements the control interface, otherwise falls back to the
     * control given to setNavControl, which may be null.
     */
    INavigationActivityControl getControl() {
        if ((mCtx instanceof INavigationActivityControl) == false) {
            return mNavControl;
        }
        return (INavigationActivityControl) mCtx;
    }

    /**
     * Place the user was last found in; compared with the new place to detect a change of place.
     */
    private PlaceModel prevPlace;

    /**
     * Highlights the place containing the location and updates the near-you icons. isChanged stays
     * true unless a level is found and the place did not switch from one known place to another:
     * moving from place A to place B keeps it true and sets hasPlacesChanged, while staying in A,
     * or entering A from no place, clears it.
     */
    @Override
    public void highlightPlace(IMapLocation loc) {
        if (phelper == null) return;
        MapInfoModel.AreaLevel alevel = null;
        if (loc != null) {
            alevel = mData.getMapInfo().getAreaLevelByLevelId(loc.getLevelId());
        }
        PlaceModel model = null;
        boolean isChanged = true;
        if (alevel != null) {
            model = LevelModel.getPlaceForPoint(alevel.getLevel().places, LatLngFactory.fromLocation(loc));
            if (model != null) {
                phelper._highlightPlace(model,fragment.isZoneMode());
            }
            // hasPlacesChanged is set only on a switch between two known places whose ids differ.
            if(prevPlace!=null && model!=null && !prevPlace.id.equals(model.id)){
                hasPlacesChanged = true;
            }else{
                isChanged = false;
            }
            prevPlace = model;
        }else{
            // With no location or an unknown level the highlight is cleared and isChanged stays
            // true.
            phelper._highlightPlace(null,fragment.isZoneMode());
        }
        // Skipped while a near-you pass is still running, so recolouring is not re-entered.
        if(!nearYouProcessing)
            manageNearYou(isChanged);
    }


    /**
     * Set for the duration of manageNearYou and cleared again on each of its return paths.
     */
    private boolean nearYouProcessing = false;

    /**
     * Recolours object markers by whether they lie in the user's place: pin_near_you when they do,
     * pin_info otherwise. Nothing happens in guide mode, when the user is on a level other than
     * the one shown, when the user is outside every place, or when the place did not change,
     * except on the very first pass.
     */
    private void manageNearYou(boolean isPlaceChanged) {
        if (!fragment.isGuide()) {
            nearYouProcessing = true;
            if(navigationHelper.getUserPosition() != null &&
                    !navigationHelper.getCurrentLevelId().equals(navigationHelper.getUserPosition().getLevelId())){
                nearYouProcessing = false;
                return;
            }

            List<Marker> objectMarkers = mhelper.getMapItems();
            // isInside checks the places of all levels, so a user outside every place polygon gets
            // no near-you colouring.
            if (objectMarkers == null || phelper == null || navigationHelper.getUserPosition() == null || !isInside(LatLngFactory.fromLocation(navigationHelper.getUserPosition()))) {
                nearYouProcessing = false;
                return;
            }
            // isFirstHighlight lets the first pass run without a place change so markers get their
            // initial colours.
            if(!isPlaceChanged && !isFirstHighlight){
                nearYouProcessing = false;
                return;
            }

            AreaLevel lvl = mData.getMapInfo().getAreaLevelByLevelId(navigationHelper.getUserPosition().getLevelId());
            PlaceModel userPlace = LevelModel.getPlaceForPoint(lvl.getLevel().places, LatLngFactory.fromLocation(navigationHelper.getUserPosition()));
            Marker selectMarker = null;
            // The selected marker is looked up by object id so it can be matched by marker id
            // inside the loop.
            if (selectedMarker != null) {
                selectMarker = mhelper.getMarkerForObject(selectedMarker.object.id);
            }
            Boolean hasSamePlace;
            for (Marker dot : objectMarkers) {
                hasSamePlace = hasSamePlaceForNearYou(lvl,userPlace,dot.getPosition());
                // The selected object's marker keeps its highlight instead of a near-you colour.
                if (selectMarker != null && dot.getId().equals(selectMarker.getId())) {
                    mhelper.highlightMarker(dot, true);
                } else {
                    // Markers whose MarkerData object carries its own icon are left unchanged.
                    if (dot.getTag() != null && (dot.getTag() instanceof MapHelper.MarkerData) && (((MapHelper.MarkerData) dot.getTag()).object).icon != null) {
                        // objects with their own icon keep it
                    }else{
                        int res = hasSamePlace ? R.drawable.pin_near_you : R.drawable.pin_info;
                        dot.setIcon(mhelper.getIcon(res, false));
                        // Cleared only after a marker has actually been recoloured, so a pass that
                        // changes no icon keeps the first-pass exemption.
                        if(isFirstHighlight)
                            isFirstHighlight = false;
                    }
                }
            }
            nearYouProcessing=false;
        }
    }

    /**
     * Gathers the places of every level of every area, looking each level up by id in the map
     * info.
     */
    private void parseDatasForisInside(){
        allPlaces = new ArrayList<>();
        for (AreaModel areaModel : mData.getMapInfo().areas) {
            for (LevelModel levelModel : areaModel.levels) {
                MapInfoModel.AreaLevel alevel = mData.getMapInfo().getAreaLevelByLevelId(levelModel.id);
                for (PlaceModel place : alevel.getLevel().places) {
                    allPlaces.add(place);
                }
            }
        }
    }
    /**
     * Returns the id of the last level of the first area, because the loop returns on its first
     * pass; with no areas it returns an empty string.
     */
    public String getDefaultLevelId(){
        for (AreaModel areaModel : mData.getMapInfo().areas) {
            return areaModel.levels.get(areaModel.levels.size() - 1).id;
        }
        return "";
    }
    /**
     * Ray-casting point-in-polygon test over all places: the point's ray is tested against every
     * edge and an odd crossing count means inside. A point inside a convex place crosses one edge,
     * 1 % 2 == 1, so true; zero or two crossings mean that place does not contain it. Places with
     * null geometry or fewer than three vertices are skipped.
     */
    public Boolean isInside(LatLng point) {
        // The place list is built once; places added to the map info later are not seen.
        if(allPlaces==null) parseDatasForisInside();
        Boolean hasSamePlace = false;
        for (PlaceModel polyshape : allPlaces) {
            if (polyshape.geometry == null || polyshape.geometry.size() < 3) continue;
            LatLng first = polyshape.geometry.get(0).toLatLng();
            LatLng last = polyshape.geometry.get(polyshape.geometry.size() - 1).toLatLng();
            int nCross = 0;
            // Edges between consecutive vertices; the bound stops one short so i + 1 stays in
            // range, and the closing edge is tested separately.
            for (int i = 0; i < polyshape.geometry.size() - 1; i++) {
                LatLng p1 = polyshape.geometry.get(i).toLatLng();
                LatLng p2 = polyshape.geometry.get(i + 1).toLatLng();
                if (LevelModel.raycastIntersect(point, p1, p2)) {
                    nCross++;
                }
            }
            // closing edge of the polygon
            if (LevelModel.raycastIntersect(point, first, last)) {
                nCross++;
            }
            // The first place with an odd crossing count ends the search.
            if (nCross % 2 == 1) {
                hasSamePlace = true;
                break;
            }
        }
        return hasSamePlace;
    }
    /**
     * True when pos falls in the same place as userPlace on the given level. If either place is
     * null the exception is caught and false is returned, so points outside every place never
     * match.
     */
    public Boolean hasSamePlaceForNearYou(AreaLevel alevel,PlaceModel userPlace,LatLng pos){
        if (phelper == null) return false;
        PlaceModel sameplace = LevelModel.getPlaceForPoint(alevel.getLevel().places, pos);
        Boolean hasSamePlace = false;
        try{
            hasSamePlace = sameplace.id.equals(userPlace.id);
        }catch (Exception e){}
        return hasSamePlace;
    }
    /**
     * Like hasSamePlaceForNearYou, but finds the user's place itself from startFrom's level and
     * position; false when phelper is missing, startFrom is null or its level is unknown.
     */
    public Boolean hasSamePlace(IMapLocation startFrom, LatLng pos) {
        if (phelper == null) return false;

        AreaLevel alevel = null;
        if (startFrom != null) {
            alevel = mData.getMapInfo().getAreaLevelByLevelId(startFrom.getLevelId());
        }
        if (alevel == null) return false;
        PlaceModel userPlace = LevelModel.getPlaceForPoint(alevel.getLevel().places, LatLngFactory.fromLocation(startFrom));

        PlaceModel sameplace = LevelModel.getPlaceForPoint(alevel.getLevel().places, pos);
        Boolean hasSamePlace = false;
        try{
            hasSamePlace = sameplace.id.equals(userPlace.id);
        }catch (Exception e){}
        return hasSamePlace;
    }


    /**
     * Switches to the object's level, then selects its marker as a click would and centres the
     * camera on it; unknown ids are ignored, and only the level switch happens if the object has
     * no marker.
     */
    public void showObject(String id) {
        CommonObjectModel object = mData.getMap().getObjectById(id);
        if (object == null) {
            return;
        }
        getControl().setCurrentLevel(object.getLevel());
        Marker marker = mhelper.getMarkerForObject(id);
        if (marker != null) {
            Log.d("lol","mapo1: "+id);
            onMapObjectClick((MapHelper.MarkerData) marker.getTag());
            LatLng latlng = LatLngFactory.fromLocation(LatLngFactory.fromObject(object));
            // Jumps to the object first, then animates only the zoom.
            getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLng(latlng));
            getMapView().getMap().animateCamera(CameraUpdateFactory.zoomTo(ZOOM_TO_LOC));
        }

    }

    /**
     * A null id picks the map info's default area level; any other id must belong to a known
     * level, since alevel is used without a check. The switcher is created first so
     * currentLevelIndex is initialised.
     */
    public void showDefaultLevel(String levelId) {
        getLevelSwitcher();
        MapInfoModel.AreaLevel alevel = levelId == null ? mData.getMapInfo().getDefaultAreaLevel() :
                fragment.getData().getMapInfo().getAreaLevelByLevelId(levelId);
        getControl().setCurrentLevel(alevel.getLevel().id);
    }

    LevelSwitcherUI levelSwitch;

    /**
     * Created on first use for the default area's levels, which also moves currentLevelIndex from
     * -1 to 0.
     */
    LevelSwitcherUI getLevelSwitcher() {
        if (levelSwitch == null) {
            MapInfoModel.AreaLevel lvl = mData.getMapInfo().getDefaultAreaLevel();
            levelSwitch = new LevelSwitcherUI(lvl.getArea());
            currentLevelIndex = 0;
        }
        return levelSwitch;
    }

    /**
     * Holds one area and its level titles, indexed like area.levels, so a picked index maps
     * straight to getLevel.
     */
    static class LevelSwitcherUI {
        public LevelSwitcherUI(AreaModel a) {
            area = a;
            items = new String[area.levels.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = area.levels.get(i).title;
            }
        }

        public LevelModel getLevel(int index) {
            return area.levels.get(index);
        }

        public String[] getItems() {
            return items;
        }

        public AreaModel getArea() {
            return area;
        }

        public AreaModel area;
        String items[];

    }

    public int getCurrentLevelIndex() {
        return currentLevelIndex;
    }

    /**
     * -1 until the level switcher exists, then the index of the picked level within its area's
     * list.
     */
    int currentLevelIndex = -1;


    /**
     * Asks the control to route to the selected object; does nothing while nothing is selected.
     */
    public void showRouteTo() {
        if (selectedMarker != null)
            getControl().setSelectedObject(selectedMarker.object, true);
    }

    public void msg(String s) {
        Toast.makeText(mCtx, s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the building switcher listing all areas with this controller as callback; no dialog
     * appears when the map info has no area list.
     */
    void showLevelSwitcher() {
        FragmentManager fragmentManager = mCtx.getSupportFragmentManager();

        FragmentTransaction ft = fragmentManager.beginTransaction();
        BuildingSwitcherDialog dialog = BuildingSwitcherDialog.newInstance();
        List<AreaModel> areas = mData.getMapInfo().areas;
        if (areas != null) {
            dialog.setAreas(areas);
            dialog.setNavigationViewController(this);
            dialog.show(ft, BuildingSwitcherDialog.TAG);
        }
    }

    /**
     * Called back with an area index and a level index into that area. Setting manual drag stops
     * onEvent from recentring on the user once the new level is drawn, and the custom map style is
     * applied.
     */
    public void onLevelSwitcherClick(int a, int l) {
        selectedArea = mData.getMapInfo().areas.get(a);
        fragment.setManualDrag(true);
        LevelModel level = selectedArea.levels.get(l);
        currentLevelIndex = l;
        getControl().setCurrentLevel(level.id);

        manageMapStyle(true);
    }

    /**
     * Debug markers for live beacons now on the map; replaced as a whole by each showNearByBeacons
     * call.
     */
    List<Marker> beaconMarkers = new ArrayList<>();

    /**
     * Removes every previous beacon marker, then, only when drawing is enabled, adds a text marker
     * for each live beacon found in the map info. The label has three lines: id with place id,
     * distance from RSSI and tx power rounded to three decimals, and raw RSSI; a distance of
     * 2.34567 becomes Math.round(2345.67) / 1000.0 = 2.346.
     */
    public void showNearByBeacons(Beacons beacons) {
        Log.d(TAG, "-- markers to remove: " + beaconMarkers.size() + ", beacons to add: " + beacons.getCount());


        for (Marker m : beaconMarkers) {
            m.remove();
        }
        beaconMarkers.clear();

        if (!drawNearbyBeacons) {
            return;
        }

        IconGenerator iconFactory = new IconGenerator(mCtx);

        for (ILiveBeacon temp : beacons.getList()) {
            BeaconModel arg0 = mData.getMapInfo().getBeaconById(temp.getId());
            if (arg0 == null) {
                continue;
            }
            String txt = "";

            double beaconDistance = BeaconWrapper.calcDistanceFromRssi(temp.getRssi(), arg0.getTxPower());
            txt += arg0.getId() + "(" + arg0.getPlaceId() + ")" + "\n";
            txt += (Math.round(beaconDistance * 1000.0) / 1000.0) + "\n";
            txt += temp.getRssi() + "\n";

            BitmapDescriptor beaconIcon = BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(txt));
            MarkerOptions markerOptions = new MarkerOptions().
                    icon(beaconIcon).
                    position(LatLngFactory.fromBeaconModel(arg0)).
                    anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV());

            Marker m = getMapView().getMap().addMarker(markerOptions);
            // Tagging with the live beacon lets the marker click handler recognise it and log its
            // distance history.
            m.setTag(temp);
            beaconMarkers.add(m);
        }
    }

    private boolean zoomToLevel = true;

    void removeHighlightedMarker() {
        if (selectedMarker != null) {
            mhelper.highlighObject(selectedMarker.object, false);
            selectedMarker = null;
        }
    }
    /**
     * Reshows the route button, clears the selected object without routing and tells the route
     * planner navigation stopped; the route plan must be a RoutePlanner for the cast.
     */
    private void stopNavigation() {
        getView().showRouteTo();
        getControl().setSelectedObject(null, false);
        ((RoutePlanner)fragment.getRoutePlan()).clearAfterNaviStop();
    }

    /**
     * Marker data of the selected object, or null; set by onMapObjectClick and cleared by
     * removeHighlightedMarker.
     */
    MapHelper.MarkerData selectedMarker;

    /**
     * Ignored while a route exists or when data, object or id is null. A new id moves the
     * highlight, may switch the icon to pin_near_you when the object lies in the user's place,
     * zooms to it and reports the selection to the control without routing; the same id again only
     * shows the route button.
     */
    public void onMapObjectClick(MapHelper.MarkerData data) {
        if (fragment.hasRoute()) return;
        if ((data == null || data.object == null || data.object.id == null) == false) {
            if (data.object.id.equals(prevMarkerID) == false) {
                Log.d("lol", "onmapObjC: "+data);
                prevMarkerID = data.object.id;
                if (phelper != null) {
                    // Gives the path helper the user's start location and the clicked object's
                    // position.
                    phelper.setUserStartLatLng(userStartLocation);
                    phelper.setClickedMarkerLatLng(data.object.getLatLng());
                }
                // The old highlight must go before selectedMarker is overwritten, because removal
                // reads the previous value.
                removeHighlightedMarker();
                selectedMarker = data;
                if (navigationHelper.getUserPosition() != null && !fragment.isGuide()) {
                    AreaLevel lvl = mData.getMapInfo().getAreaLevelByLevelId(navigationHelper.getUserPosition().getLevelId());
                    if(lvl!=null) {
                        PlaceModel userPlace = LevelModel.getPlaceForPoint(lvl.getLevel().places, LatLngFactory.fromLocation(navigationHelper.getUserPosition()));
                        // The object's position is parsed from its map_lat and map_lng strings, so
                        // non-numeric values throw.
                        Boolean hasSamePlace = hasSamePlaceForNearYou(lvl, userPlace, new LatLng(Double.parseDouble(data.object.map_lat), Double.parseDouble(data.object.map_lng)));
                        if (hasSamePlace)
                            data.iconResourceId = R.drawable.pin_near_you;
                    }
                }
                mhelper.highlighObject(data.object, true);
                Log.d(TAG, "selected-object: " + data.object.toString());
                getView().showRouteTo();
                if (mapView != null && mapView.getMap() != null) {
                    mapView.getMap().animateCamera(CameraUpdateFactory.newCameraPosition
                            (new CameraPosition.Builder().target(data.object.getLatLng())
                                    .zoom(NavigationHelper._userZoomLevel).build()));
                }
                if(fragment.isGuide()){
                    // A string icon name is read as a one-based number before the first dot:
                    // "3.png" gives "3" and guide item index 2.
                    if((data.iconResourceId instanceof String) && (mCtx instanceof MapActivity)){
                        String filename = (String) data.iconResourceId;
                        String number = filename.split("\\.")[0];
                        fragment.setCurrentGuideItem(Integer.parseInt(number)-1);
                    }
                    getControl().setSelectedObject(data.object, false);
                }else{
                    getControl().setSelectedObject(data.object,false);
                }
            } else {
                getView().showRouteTo();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // Runs once per controller: a later ON_CREATE finds mapView set and returns.
        if (mapView != null) return;
        mapView = new MapViewFragment();
        mapView.addListener(new MapViewFragment.IMapViewListener() {
            @Override
            public void onMapReady() {
                // Everything needing the GoogleMap happens here: indoor, building and traffic
                // layers are switched off, the helpers are created once, listeners are attached,
                // EVENT_VIEW_READY is sent and area markers are added.
                mapEnabled = true;
                mapView.getMap().setIndoorEnabled(false);
                mapView.getMap().setBuildingsEnabled(false);
                mapView.getMap().setTrafficEnabled(false);
                mapView.getMap().setOnMarkerDragListener(NavigationViewController.this);

                if (phelper == null) {
                    phelper = new PathHelper(mCtx, mapView.getMap());
                }
                if (mhelper == null) {
                    mhelper = new MapHelper(mCtx, mapView.getMap());
                }
                mapView.getMap().setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                        // Only user gestures count as a manual map move; camera moves made by code
                        // do not.
                        if (i == REASON_GESTURE) {
                            getControl().mapMovedOrChanged();
                        }
                    }
                });
                mapView.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        onMapSingleClick();
                    }
                });
                // Returning true consumes the click; area markers return false after opening the
                // bottom pager, so the map's default marker handling still runs.
                mapView.getMap().setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Object tag = marker.getTag();
                        if (tag != null) {
                            if (tag instanceof AreaModel) {
                                fragment.showBottomPager((AreaModel) tag);
                            }else if (tag instanceof MapHelper.MarkerData) {
                                MapHelper.MarkerData data = (MapHelper.MarkerData) tag;
                                Log.d("lol","mapo2: "+data.object.id);

                                onMapObjectClick(data);
                                return true;
                            } else if (tag instanceof ILiveBeacon) {
                                ILiveBeacon beacon = (ILiveBeacon) tag;
                                // Looks up the wrapped beacon in the live location handler to read
                                // its distance history for the log line.
                                BeaconWrapper wrapped = getControl().navigationController().
                                        beaconLocationHandler.getBeacons().getBeaconById(beacon.getId());

                                StringBuffer sb = new StringBuffer("beacon(");
                                sb.append(beacon.getId()).append(")[").
                                        append(wrapped.getHistory().size()).
                                        append("] ");
                                for (BeaconWrapper.DistanceAndTimestamp dis : wrapped.getHistory()) {
                                    sb.append("(").append(dis.distance).append(",").append(dis.rssi).append(")");
                                }


                                Log.d(TAG, sb.toString());
                                return true;
                            }
                        }
                        return false;
                    }
                });
                mapEnabled = true;
                // Listeners hear the view is ready before the area markers are added.
                notifyEventListeners(EVENT_VIEW_READY, true);
                addAreaMarkers();

            }

            @Override
            public void onMapRemove() {

            }
        });

        // commitAllowingStateLoss lets the map fragment be added even after the activity state has
        // been saved.
        FragmentTransaction ft = mCtx.getSupportFragmentManager().beginTransaction();
        ft.add(R.id.contentSlot, mapView);
        ft.commitAllowingStateLoss();
        // The view holder is built from the activity layout only here, after the map transaction
        // is queued; getView returns null until then.
        mGui = new ViewHolder(mCtx.findViewById(R.id.viewHolder), this);
        updateDemoMode();
    }

    /**
     * true applies the style from the raw resource; false passes null, which returns the map to
     * its default style. A missing resource or failed parse is only logged.
     */
    public void manageMapStyle(boolean change) {
        if(change){
            try {
                // Customise the styling of the base map using a JSON object defined in a raw resource file.
                boolean success = false;
                success = mapView.getMap().setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(mCtx, R.raw.gmaps_style));


                if (!success) {
                    Log.e("MapsActivityRaw", "Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Log.e("MapsActivityRaw", "Can't find style.", e);
            }
        }else{
            mapView.getMap().setMapStyle(null);
        }

    }



    /**
     * Opens the destination in an external maps app through an ACTION_VIEW intent. The start is
     * added only when known: start 1.5,2.5 and target 3.0,4.0 give saddr=1.5,2.5&daddr=3.0,4.0,
     * without a start just daddr=3.0,4.0. Nothing happens when the fragment is null.
     */
    public void startGoogleNavigation(LatLng paintedUserPos, LatLng clickedMarkerLatLng) {
        XOMapNavigationFragment mapFragment = fragment;
        if (mapFragment != null) {
            String daddr = clickedMarkerLatLng.latitude+","+clickedMarkerLatLng.longitude;
            String uri = "http://maps.google.com/maps?"
                    + (paintedUserPos != null ? "saddr=" + paintedUserPos.latitude + "," + paintedUserPos.longitude + "&" : "")
                    + "daddr=" + daddr;
            android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
            mapFragment.startActivity(intent);
        }
    }

    /**
     * Adds a pin_info marker at the bottom-left corner of each area's first level, tagged with the
     * area so a click opens the bottom pager; areas without levels or without that corner get
     * none.
     */
    private void addAreaMarkers(){
        for (AreaModel area : mData.getMapInfo().areas) {
            // marker at the bottom-left corner of the area's first level
            if(area.levels!=null && area.levels.size()>0){
                if (area.levels.get(0).bottomleft != null) {
                    Marker m = mapView.getMap().addMarker(
                            new MarkerOptions()
                                    .position(area.levels.get(0).bottomleft.toLatLng())
                                    .icon(BitmapDescriptorFactory.fromBitmap(ResourceUtil.getBitmap(mCtx, R.drawable.pin_info)))
                    );
                    m.setTag(area);
                }
            }

        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {

    }

    void onMapSingleClick() {

    }

    /**
     * Object ids passed to the marker helper when drawing; replaced by setObjectIdFilter or reset
     * in place by initIdFilter.
     */
    List<String> idFilter;

    // camera move to pos with zoom
    @Override
    public void zoomToLocation(LatLng pos, int z) {
        getMapView().getMap().moveCamera(CameraUpdateFactory.newLatLng(pos));
        getMapView().getMap().animateCamera(CameraUpdateFactory.zoomTo(z));
    }

    @Override
    public GoogleMap getMap() {
        return getMapView().getMap();
    }

    @Override
    public void removeRoute() {
        // Clears the route highlight drawn by drawRoute; phelper must already exist, so this works
        // only after the map is ready.
        phelper.removeHighlight();
    }

    @Override
    public void removeUserMarker() {
        getView().updateUserLocation(null);
    }

    @Override
    public void drawUserMarker(LatLng loc) {
        // A null location removes the user marker, the same as removeUserMarker.
        if (loc == null) {
            getView().updateUserLocation(null);
        } else {
            getView().updateUserLocation(LatLngFactory.toLocation(loc));
        }
    }

    @Override
    public void setObjectIdFilter(List<String> filter) {
        // Keeps the caller's list itself, so a later initIdFilter empties that same list.
        idFilter = filter;
    }

    /**
     * Binds the screen's buttons and info texts, wires their listeners in setup, and owns the
     * user-location marker and its pulse; it is both update and lifecycle listener of the
     * animators it starts.
     */
    public static class ViewHolder implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
        NavigationViewController mController;
        BaseTextView btnLevelSwitcher;
        BaseTextView btnUserLocation;
        ToggleButton btnRecord;
        ToggleButton btnLocationSource;
        ToggleButton btnDemoPause;
        ToggleButton btnAccessibility;
        ToggleButton btnElevator;
        ToggleButton btnStairs;
        BaseTextView btnRouteTo;
        BaseTextView redInfoTextMap;
        BaseTextView yellowAlertTextMap;

        public ViewHolder(View view, NavigationViewController controller) {
            mController = controller;
            btnLevelSwitcher = (BaseTextView) view.findViewById(R.id.floorSelect);
            btnUserLocation = (BaseTextView) view.findViewById(R.id.myPos);
            btnRouteTo = (BaseTextView) view.findViewById(R.id.navigateFromExhibit);
            btnRecord = (ToggleButton) view.findViewById(R.id.recording);
            btnLocationSource = (ToggleButton) view.findViewById(R.id.locationSource);
            btnDemoPause = (ToggleButton) view.findViewById(R.id.demoPause);
            btnAccessibility = (ToggleButton) view.findViewById(R.id.btnAccessibility);
            btnElevator = (ToggleButton) view.findViewById(R.id.btnElevator);
            btnStairs = (ToggleButton) view.findViewById(R.id.btnStairs);
            redInfoTextMap = (BaseTextView) view.findViewById(R.id.infoTextMap);
            yellowAlertTextMap = (BaseTextView) view.findViewById(R.id.alertTextMap);
            setup();
        }

        /**
         * Tints the drawable grey with MULTIPLY; skipped while the fragment has no activity.
         */
        private void colorTopDrawble(Drawable drawable) {
            if (drawable != null) {
                if (mController.fragment.getActivity() != null) {
                    drawable.setColorFilter(ContextCompat.getColor(mController.fragment.getActivity(), R.color.greyBtns), PorterDuff.Mode.MULTIPLY);
                }
            }
        }

        public void setValuesAfterUserLocation() {
            if (mController.navigationHelper.getUserPosition() != null) {
            }
        }

        public void showRouteTo() {
            if (!btnRouteTo.isEnabled()) {
                btnRouteTo.setEnabled(true);
            }
            btnRouteTo.setVisibility(View.VISIBLE);
        }

        private Handler timerHandler = new Handler();
        /**
         * Hides the red info text when the timer set by showRedInfoText fires.
         */
        private Runnable infoRunnable = new Runnable() {
            @Override
            public void run() {
                redInfoTextMap.setVisibility(View.GONE);
                timerHandler.removeCallbacks(infoRunnable);
            }
        };

        /**
         * Shows the text and restarts a 5000 ms hide timer, so a second call within that time
         * keeps the text up for a full 5 s from the second call.
         */
        public void showRedInfoText(String text) {
            redInfoTextMap.setText(text);
            redInfoTextMap.setVisibility(View.VISIBLE);
            timerHandler.removeCallbacks(infoRunnable);
            timerHandler.postDelayed(infoRunnable, 5000);
        }

        /**
         * Stays visible until cancelYellowAlertText, which stopRoute calls.
         */
        public void showYellowAlertText(String text) {
            yellowAlertTextMap.setText(text);
            yellowAlertTextMap.setVisibility(View.VISIBLE);
        }

        public void cancelYellowAlertText() {
            yellowAlertTextMap.setVisibility(View.GONE);
        }

        /**
         * Without a user position, manual drag is turned off and an info text says the user is not
         * inside. Otherwise single mode and the take-me item are cleared, the camera goes to the
         * user, and in zone mode without a route the red dot pulses.
         */
        private void myPositionClicked() {
            Log.d("lol", "TO USER");
            if (mController.navigationHelper.getUserPosition() == null) {
                mController.fragment.setManualDrag(false);
                showRedInfoText(mController.fragment.getString(R.string.you_are_not_inside_the_verkehrshaus));
            } else {
                if(mController.fragment.isShowSingle()){
                    mController.fragment.setShowSingle(false);
                }
                mController.fragment.setManualDrag(false);
                mController.fragment.clearTakeMe();
                mController.getControl().goToUser();
                setValuesAfterUserLocation();
                if(mController.fragment.isZoneMode() && !mController.fragment.hasRoute()) {
                    animateRedDot();
                }
            }
        }

        void setup() {
            // Accessibility mode hides the elevator and stairs toggles and turning it off shows
            // them again; each change goes to the navigation helper and is announced in the red
            // info text.
            btnAccessibility.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((mController.mCtx == null)) return;
                    if (btnAccessibility.isChecked()) {
                        mController.navigationHelper.switchAccessibility(true);
                        showRedInfoText(mController.mCtx.getString(R.string.accessability_mode_is_enabled));
                        if (btnElevator.getVisibility() != View.GONE)
                            btnElevator.setVisibility(View.GONE);
                        if (btnStairs.getVisibility() != View.GONE)
                            btnStairs.setVisibility(View.GONE);
                    } else {
                        mController.navigationHelper.switchAccessibility(false);
                        showRedInfoText(mController.mCtx.getString(R.string.accessability_mode_is_disabled));
                        if (btnElevator.getVisibility() != View.VISIBLE)
                            btnElevator.setVisibility(View.VISIBLE);
                        if (btnStairs.getVisibility() != View.VISIBLE)
                            btnStairs.setVisibility(View.VISIBLE);
                    }
                }
            });
            btnElevator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((mController.mCtx == null)) return;
                    if (btnElevator.isChecked()) {
                        mController.navigationHelper.switchLift(true);
                        showRedInfoText(mController.mCtx.getString(R.string.elevator_usage_is_enabled));
                    } else {
                        // Turning elevators off checks the stairs toggle so both never show as
                        // off; setChecked does not fire the stairs click listener, so switchStairs
                        // is not called here.
                        if(!btnStairs.isChecked()){
                            btnStairs.setChecked(true);
                        }
                        mController.navigationHelper.switchLift(false);
                        showRedInfoText(mController.mCtx.getString(R.string.elevator_usage_is_disabled));
                    }
                }
            });
            btnStairs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((mController.mCtx == null)) return;
                    if (btnStairs.isChecked()) {
                        mController.navigationHelper.switchStairs(true);
                        showRedInfoText(mController.mCtx.getString(R.string.stairs_usage_is_enabled));
                    } else {
                        // Mirror of the elevator rule: turning stairs off checks the elevator
                        // toggle without calling switchLift.
                        if(!btnElevator.isChecked()){
                            btnElevator.setChecked(true);
                        }
                        mController.navigationHelper.switchStairs(false);
                        showRedInfoText(mController.mCtx.getString(R.string.stairs_usage_is_disabled));
                    }
                }
            });
            // The switcher cannot be opened while a route is active.
            btnLevelSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!mController.fragment.hasRoute()){
                        mController.showLevelSwitcher();
                    }
                }
            });
            // Outside guide mode the route button starts hidden until an object click shows it; in
            // guide mode it is shown and enabled at once.
            if (!mController.fragment.isGuide()) {
                btnRouteTo.setVisibility(View.INVISIBLE);
            } else {
                btnRouteTo.setVisibility(View.VISIBLE);
                btnRouteTo.setEnabled(true);
            }
            btnRouteTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mController.fragment.isShowSingle()) {
                        mController.fragment.setShowSingle(false);
                    }
                    if ((mController.mCtx == null)) return;
                    if (view instanceof BaseTextView) {
                        BaseTextView btn = (BaseTextView) view;
                        // The label decides the action: the take-me text starts external
                        // navigation, any other text stops the route.
                        if (btn.getText().equals(mController.mCtx.getString(R.string.nav_take_me))) {
                            startRoute();
                        } else {
                            stopRoute();
                        }
                    }
                }
            });

            btnUserLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myPositionClicked();
                }
            });
            // Any change of checked state toggles pause, whatever the new state.
            btnDemoPause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mController.getControl().demoTogglePause();
                }
            });

            // The record toggle is always hidden; its listener still forwards state changes to the
            // control.
            btnRecord.setVisibility(View.GONE);
            btnRecord.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    mController.getControl().startRecording(b);
                }
            });
            if (mController.demoMode) {
                btnRecord.setVisibility(View.GONE);
            }

            // Hidden location-source toggle: checked clears the static levelWithMostBeacons,
            // unchecked sets it to "18".
            btnLocationSource.setVisibility(View.INVISIBLE);
            btnLocationSource.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        XOMapNavigationFragment.levelWithMostBeacons = null;
                    } else {
                        XOMapNavigationFragment.levelWithMostBeacons = "18";
                    }
                }
            });

        }

        /**
         * The user's red dot; null when not drawn, and set back to null by updateUserLocation or
         * by drawMap in guide mode.
         */
        Marker userLocationMarker;

        /**
         * Needs a selected marker, since its object's position is the destination; the user's
         * position is the start when known.
         */
        public void startRoute() {
            IMapLocation user = mController.navigationHelper.getUserPosition();
            mController.startGoogleNavigation(
                    user != null ? LatLngFactory.fromLocation(user) : null,
                    mController.selectedMarker.object.getLatLng()
            );
        }

        /**
         * Stops sensing, resets the button to its take-me label and tinted icon, clears navigation
         * and the route highlight, drops keep-screen-on and leaves manual-drag mode on so the map
         * does not recentre on the user.
         */
        public void stopRoute() {
            mController.fragment.navigationController().stopSensorSensing();
            mController.fragment.navigationController().sensorsHandler.setShouldSense(false);
            btnRouteTo.setText(mController.mCtx.getString(R.string.nav_take_me));
            btnRouteTo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_navigate2, 0, 0);
            colorTopDrawble(btnRouteTo.getCompoundDrawables()[1]);
            mController.stopNavigation();
            mController.removeRoute();
            cancelYellowAlertText();
            mController.fragment.clearTakeMe();
            mController.fragment.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mController.fragment.setManualDrag(true);
        }

        /**
         * A null location removes the marker; a user on a level other than the shown one also
         * removes it; otherwise the marker is created or moved and its zone-mode visibility
         * managed.
         */
        public void updateUserLocation(ILocation loc) {

            if (loc == null) {
                if (userLocationMarker != null) {
                    //no user location / used for map removal
                    userLocationMarker.remove();
                    userLocationMarker = null;
                }
            } else if ((mController.navigationHelper.getUserPosition() != null && !mController.navigationHelper.getUserPosition().getLevelId().equals(mController.navigationHelper.getCurrentLevelId()))) {
                if (userLocationMarker != null) {
                    //wrong level
                    userLocationMarker.remove();
                    userLocationMarker = null;
                }
            } else {
                if (userLocationMarker == null) {
                    //create new user location marker
                    MarkerOptions mo = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.red_circle))
                            .anchor(0.5f, 0.5f)
                            .position(LatLngFactory.fromLocation(loc));
                    // Created centred on the location, with the visibility rules applied right
                    // after.
                    userLocationMarker = mController.getMapView().getMap().addMarker(mo);
                    manageUserLocationMarker();
                } else {
                    //update location of marker
                    manageUserLocationMarker();
                    // On updates the visibility check runs before the new position is set.
                    userLocationMarker.setPosition(LatLngFactory.fromLocation(loc));
                }
            }
        }

        /**
         * Only in zone mode: with a route the dot is always shown; after a place change it pulses
         * and the flag is reset; otherwise it is hidden once no pulse is running. Outside zone
         * mode visibility is left alone.
         */
        private void manageUserLocationMarker() {
            if (mController.fragment.isZoneMode()) {
                if (mController.fragment.hasRoute()) {
                    userLocationMarker.setVisible(true);
                } else if (mController.hasPlacesChanged) {
                    animateRedDot();
                    mController.hasPlacesChanged = false;
                } else if (userLocationMarker.isVisible() && isAnimEnded) {
                    userLocationMarker.setVisible(false);
                }
            }
        }

        /**
         * False while a pulse runs, so manageUserLocationMarker does not hide the dot
         * mid-animation.
         */
        private boolean isAnimEnded = true;

        /**
         * Animates alpha from 1 to 0, reversing on each repeat: 4 repeats give 5 runs of 1000 ms,
         * 1→0→1→0→1→0 over 5 s, ending at 0. Nothing happens without a marker.
         */
        private void animateRedDot() {
            if (userLocationMarker != null) {
                isAnimEnded = false;
                userLocationMarker.setVisible(true);
                ValueAnimator valueAnim = ValueAnimator.ofFloat(1, 0);
                valueAnim.setRepeatMode(ValueAnimator.REVERSE);
                valueAnim.setRepeatCount(4);
                valueAnim.setDuration(1000);
                valueAnim.addUpdateListener(this);
                valueAnim.addListener(this);
                valueAnim.start();
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (userLocationMarker != null) {
                // Alpha follows the animator's value between 0 and 1.
                userLocationMarker.setAlpha((float) animation.getAnimatedValue());
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Since the pulse ends at alpha 0, the dot is hidden without a route, or set back to
            // full alpha and shown with one.
            if ((userLocationMarker != null) && (mController.fragment != null)) {
                if (!mController.fragment.hasRoute()) {
                    userLocationMarker.setVisible(false);
                } else {
                    userLocationMarker.setAlpha(1);
                    userLocationMarker.setVisible(true);
                }
            }
            isAnimEnded = true;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Runs only with the debug drag flag on; the detected-beacon display is paused during the
        // drag.
        if (fragment != null && AppApplication.DEBUG_ENABLE_DETECTED_MARKER_DRAG) {
            fragment.setShowDetectedBeaconsEnabled(false);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (fragment != null && AppApplication.DEBUG_ENABLE_DETECTED_MARKER_DRAG) {
            // Only BeaconModel-tagged markers are handled: the model takes the new position and is
            // stored in the fragment's static map by beacon id, replacing an earlier drag of the
            // same beacon.
            if (marker.getTag() != null && marker.getTag() instanceof BeaconModel) {
                BeaconModel b = (BeaconModel) marker.getTag();
                b.setLatLng(marker.getPosition());
                // store in global varialbe of map fragment
                if (XOMapNavigationFragment.draggedMarkers == null) {
                    XOMapNavigationFragment.draggedMarkers = new HashedMap<>();
                }
                if (XOMapNavigationFragment.draggedMarkers.get(b.getId()) != null) {
                    XOMapNavigationFragment.draggedMarkers.remove(b.getId());
                }
                XOMapNavigationFragment.draggedMarkers.put(b.getId(), b);
                fragment.setShowDetectedBeaconsEnabled(true);
            }
        }
    }

    /**
     * isFirstHighlight lets manageNearYou colour markers once without a place change;
     * hasPlacesChanged is set by highlightPlace and consumed by manageUserLocationMarker to start
     * a pulse.
     */
    private boolean isFirstHighlight = true;
    private boolean hasPlacesChanged = false;

    /**
     * Empties the current filter list in place, or creates one when none exists.
     */
    private void initIdFilter() {
        if ((idFilter != null)) {
            idFilter.clear();
        } else {
            idFilter = new ArrayList<>();
        }
    }

    // draws the objects and overlays of the given level
    @Override
    public void drawMap(String levelId) {
        // A call for the level last drawn returns at once; currentLevel is recorded before the
        // lookup, so an unknown id is also remembered and skipped next time.
        if (currentLevel != null && currentLevel.equals(levelId)) return;
        currentLevel = levelId;

        MapInfoModel.AreaLevel alevel = mData.getMapInfo().getAreaLevelByLevelId(levelId);
        if (alevel == null) return;

        MapModel map = mData.getMap();
        // In guide mode the user marker reference is dropped and the filter rebuilt from guide
        // items whose floor equals the navigation helper's current level.
        if (fragment.isGuide() && fragment.getGuideItems() != null) {
            getView().userLocationMarker = null;
            initIdFilter();
            for (BaseItem item : fragment.getGuideItems()) {
                if (item.map_floor.equals(navigationHelper.getCurrentLevelId()))
                    idFilter.add(item.id + "");
            }
        }

        // With a take-me item, places are searched in order for the first object whose id is among
        // the take-me values; only that place is drawn, filtered to that object, and the search
        // stops. Without one, each place's objects are drawn with the current filter.
        if (alevel.getLevel().hasPlaces()) {
            boolean found = false;
            for (PlaceModel pm : alevel.getLevel().places) {
                if (found) break;
                List<CommonObjectModel> objs = map.getObjectsByPlace(alevel.getLevel(), pm);
                if (fragment.getTakeMeItem() != null) {
                    for (CommonObjectModel item : objs) {
                        if (fragment.getTakeMeItem().values().contains(item.id)) {
                            initIdFilter();
                            idFilter.add(item.id);
                            fragment.setTakeMeObj(item);
                            mhelper.drawObjects(fragment, pm.id, objs, idFilter);
                            fragment.putTakeMeObjectInViewPager(item);
                            found = true;
                            break;
                        }
                    }
                } else
                    mhelper.drawObjects(fragment, pm.id, objs, idFilter);
            }
            // On the first guide item its marker data is clicked automatically so it is selected.
            if (fragment.isGuide() && fragment.getCurrentGuideItem() == 0 && fragment.getMarkerDatas().get(0) != null) {
                fragment.viewController().onMapObjectClick(fragment.getMarkerDatas().get(0));
            }
        }

        getView().setValuesAfterUserLocation();
        if (showPlaces) {
            phelper.drawPlaces(alevel.getLevel());
        }
        if (showPath) {
            phelper.drawLevelPath(alevel.getLevel());
        }
        if (showMap) {
            mhelper.drawLevelMapOverlay(alevel.getLevel());
        }
        if (showLevelMarkers) {
            phelper.drawLevelMarkerIcons(alevel.getLevel());
        }
        // zoom to the loaded level

        if (zoomToLevel) {
            // zoomToLevel starts true and is not reassigned here, so this runs on every draw; an
            // exception inside is printed and the remaining steps are skipped.
            try {
                // The camera fits the level bounds with padding, then zooms to ZOOM_TO_LOC, only
                // when nothing is selected.
                if (selectedMarker == null) {
                    LatLngBounds b = alevel.getLevel().getBounds();
                    getMapView().getMap().moveCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                    b, 0x40));
                    getMapView().getMap().animateCamera(CameraUpdateFactory.zoomTo(ZOOM_TO_LOC));
                }
                // Listeners hear the level is drawn even when the camera did not move.
                notifyEventListeners(EVENT_MAP_DRAWN,true);
                Log.d("lol","mapDrawn");
                // The first draw with beacon updates off selects the route target, adds the route
                // and enables beacon updates; later draws reselect the take-me object without
                // routing when there is one.
                if (!fragment.isBeaconUpdateEnabled()) {
                    showRouteTo();
                    navigationHelper.addRoute();
                    fragment.setBeaconUpdateEnabled(true);
                    Log.d("lol", "beaconok engedelyezve");
                } else {
                    if (fragment.getTakeMeItem() != null) {
                        fragment.setSelectedObject(fragment.getTakeMeObj(),false);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    @Override
    public void removeMap() {
        // Clears every layer drawn by drawMap and drawRoute; both helpers must exist.
        mhelper.clearObjects();
        mhelper.clearLevelMapOverlay();
        phelper.clearLevelMarkerIcons();
        phelper.removeHighlight();
        phelper.clearPlaces();
        phelper.clearPath();
    }

    @Override
    public void drawRoute(IRoutePlan routePlan, String level) {
        try{
            // Highlights the shortest path stored on the plan's node for the given level; any
            // failure, such as a level missing from the plan, is printed and ignored.
            if (routePlan.hasRoute()) {
                Node userNode = routePlan.getPlan().get(level);
                LevelModel lvl = routePlan.getLevel(level);
                phelper.highlightFromTo(userNode.getShortestPath(), userNode, lvl);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
