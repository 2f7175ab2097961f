/*
 * Shows a map in two modes: an overview with one pin per area from getAreasWithLevels, and an
 * indoor mode that draws one level's overlay with a marker for each of its objects. Each marker is
 * paired with a page of the item pager under the map. Map data comes from the API, or from the
 * application's per-event cache when a saved state says it was loaded; it is stored in
 * NavigationEngine, and handleMapData then sets up location permission and any preselected point.
 * The map fragment is created on the first global layout, and onMapReady installs the listeners.
 * The fields markers, items, adapter, poiId, areaId, levelId and locationMode are shared by every
 * path and rebuilt on each mode switch, so marker keys, item indexes and pager positions must stay
 * aligned.
 */
package com.synelin.proximity.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.LocManager;
import com.torroro.framework.util.LocManagerListener;
import com.torroro.framework.util.NavigationUtils;
import com.torroro.framework.util.Prefs;
import com.synelin.navi.engine.NavigationEngine;
import com.synelin.navi.map.MapHelper;
import com.synelin.navi.model.AreaModel;
import com.synelin.navi.model.CommonObjectModel;
import com.synelin.navi.model.LevelModel;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.navi.network.Api;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.AppGlobals;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.view.ClickableViewPager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.modules.TransparentSupportMapFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the map-ready callback for the child map fragment, and as a location listener registered
 * with LocManager from onResume until onPause.
 */
public class MapIKVFragment extends AppFragment implements OnMapReadyCallback, LocManagerListener {
    /**
     * Request code for the runtime location permission request; onRequestPermissionsResult matches
     * it.
     */
    public static final int PERMISSIONS_LOCATION = 10;
    private BaseTextView buildingText = null;
    private BaseTextView floorText = null;
    private ImageView iconLeft = null;
    private ImageView iconRight = null;
    private LinearLayout navigationLayout = null;
    private BaseTextView floorSelect = null;
    private BaseTextView city = null;
    private BaseTextView navigateFromExhibit = null;
    private BaseTextView myPos = null;
    /**
     * Guards initMap so only the first global layout after view creation builds the map;
     * onDestroyView resets it.
     */
    private boolean viewOn = false;
    /**
     * Items backing the pager; index i is the item for the marker stored under key i.
     */
    private ArrayList<BaseItem> items;
    /**
     * Pager position of the shown item, also used as the marker key for navigation; -1 until a
     * page is selected.
     */
    private int currentMapItem = -1;
    private RelativeLayout itemsLayout = null;
    private ClickableViewPager itemsPager = null;
    private MapPagerAdapter adapter = null;
    /**
     * Last pager scroll state, kept so item clicks act only while the pager is idle and not at the
     * end of a swipe.
     */
    private int state = ViewPager.SCROLL_STATE_IDLE;
    /**
     * Markers keyed by the same index as items; addInfo and addLevelObjects each replace the whole
     * map.
     */
    private HashMap<Integer, CustomMarker> markers;
    /**
     * The user's position marker; it is created and moved only in overview mode.
     */
    private Marker myMarker;

    private MapInfoModel mapInfoModel;
    private MapModel mapModel;

    String areaId = null;
    String levelId = null;
    /**
     * Selected point id; -1 means nothing is preselected, and the level view then fits the camera
     * to the whole floor.
     */
    int poiId = -1;
    /**
     * Marker currently shown with the enlarged icon; changeInfoMarker shrinks it again when
     * another is chosen.
     */
    private CustomMarker selectedMarker;
    private FrameLayout googleMapContent;
    /**
     * True while a single level is shown indoors, false in the area overview.
     */
    private boolean locationMode = false;
    private Location lastLocation;
    /**
     * Bounds of the current level's objects and corners; the camera-idle listener uses them to
     * pull a drifting camera back.
     */
    private LatLngBounds objectsLatlngBounds;
    private MapHelper mhelper;
    /**
     * True after a response arrived or a cached model was restored; it decides whether mapModel is
     * read from NavigationEngine and cached on save.
     */
    private boolean mapDataLoaded = false;
    private GoogleMap googleMap;

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The poi id is read from the adapter's item at the new position, so a later save or
            // reselection keeps this choice.
            currentMapItem = position;
            poiId = adapter.getItems().get(currentMapItem).id;
            BaseItem item = items.get(position);
            // Coordinates are strings; an item without both is not centred, and a non-numeric
            // value would throw from parseDouble.
            if (item.map_lat != null && item.map_lng != null) {
                double lat = Double.parseDouble(item.map_lat);
                double lng = Double.parseDouble(item.map_lng);
                LatLng latLng = new LatLng(lat, lng);
                animateCamera(latLng, 19);
            }
            // Relies on marker key equal to pager position, as addInfo and addLevelObjects build
            // them.
            changeInfoMarker(markers.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Qualified because the parameter shadows the field of the same name.
            MapIKVFragment.this.state = state;
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener viewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Global layout fires on every layout pass; the flag limits map creation to once per
            // view.
            if (!viewOn) {
                initMap();
                viewOn = true;
            }
        }
    };

    public MapIKVFragment() {
        // Sets the inherited layoutId to the map layout.
        layoutId = R.layout.fragment_ikv_map;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is built only after layout, so the container's measured size, which
        // addLevelObjects uses for zoom, is known.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(viewListener);

        iconLeft.setColorFilter(ContextCompat.getColor(AppApplication.app, R.color.greenBg));
        iconRight.setColorFilter(ContextCompat.getColor(AppApplication.app, R.color.greenBg));

        itemsPager.setBackgroundColor(ContextCompat.getColor(AppApplication.app, R.color.listview_pressed));
        itemsPager.addOnPageChangeListener(pageListener);

        // Registers click handling for these views by field name; onViewClicked receives the
        // clicks.
        addClick("floorSelect", "iconLeft", "iconRight", "city", "navigateFromExhibit", "myPos");
        setTextViewDrawableColor(floorSelect, R.color.white);
        setTextViewDrawableColor(city, R.color.white);
        setTextViewDrawableColor(navigateFromExhibit, R.color.white);
        setTextViewDrawableColor(myPos, R.color.white);


        // On recreation, selection and mode come back from the bundle, and the model comes from
        // the application's map keyed by the saved event id.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("saveInstanceId")) {
                mapModel = AppApplication.app.mapStates.get(savedInstanceState.getInt("saveInstanceId"));
            }
            mapDataLoaded = savedInstanceState.getBoolean("mapDataLoaded", false);
            poiId = savedInstanceState.getInt("poiId", -1);
            levelId = savedInstanceState.getString("levelId");
            areaId = savedInstanceState.getString("areaId");
            locationMode = savedInstanceState.getBoolean("locationMode", false);
        }
        mapInfoModel = NavigationEngine.getInstance().getMapInfo();

        // A restored, loaded model skips the network and is pushed back into NavigationEngine
        // before it is handled.
        if (mapModel != null && mapDataLoaded) {
            NavigationEngine.getInstance().setMapData(mapModel);
            handleMapData();
        } else {
            Api api = new Api(getContext());
            // The request is asynchronous; both outcomes end in handleMapData, so permission and
            // location setup run even when loading fails.
            api.requestMap(new Callback<MapModel>() {
                @Override
                public void onResponse(Call<MapModel> call, Response<MapModel> response) {
                    MapModel model = response.body();
                    NavigationEngine.getInstance().setMapData(model);
                    mapDataLoaded = true;
                    handleMapData();
                }

                @Override
                public void onFailure(Call<MapModel> call, Throwable t) {
                    Log.d("IZEEE", "Exception", t);
                    // mapModel is left as it was, since handleMapData reads the engine's data only
                    // when loading succeeded.
                    mapDataLoaded = false;
                    handleMapData();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The event id is the key under which mapModel is cached in the application's mapStates.
        outState.putInt("saveInstanceId", AppApplication.app.selectedEventId);
        outState.putInt("poiId", poiId);
        outState.putString("levelId", levelId);
        outState.putString("areaId", areaId);
        outState.putBoolean("locationMode", locationMode);
        outState.putBoolean("mapDataLoaded", mapDataLoaded);
        // Only a loaded model is cached, so a failed load is requested again after recreation.
        if (mapDataLoaded) {
            AppApplication.app.mapStates.put(AppApplication.app.selectedEventId, mapModel);
        }
        outState.clear();
    }

    private void handleMapData() {
        // The response may arrive after the fragment has left its activity; nothing is done then.
        if (getActivity() == null)
            return;
        mapInfoModel = NavigationEngine.getInstance().getMapInfo();
        if (mapDataLoaded) {
            mapModel = NavigationEngine.getInstance().getMapData();
        }
        Log.d("IZEEE", "Map loaded");
        // From API 23 permissions are granted at run time, so the my-position button stays hidden
        // and the layout weight drops to 1 until the grant; older versions read the last location
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            myPos.setVisibility(View.GONE);
            navigationLayout.setWeightSum(1f);
            checkPermissions();
        } else {
            setMyLastKnownLocation();
        }
        // With a preselected point, the level is shown now if the map exists; otherwise onMapReady
        // repeats this call in indoor mode.
        if (poiId != -1) showMapOnMapReady(poiId, levelId);
    }

    /**
     * Asks the fused provider for its cached last fix when permission is held; a null fix is
     * ignored, and the listener is bound to the activity's lifecycle.
     */
    @SuppressLint("MissingPermission")
    private void setMyLastKnownLocation() {
        if (LocManager.checkPermission(getContext())) {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        onNewLocation(location);
                    }
                }
            });
        }
    }

    /**
     * Requests fine and coarse location when not held; otherwise restores both buttons with weight
     * sum 2 and reads the last location.
     */
    private void checkPermissions() {
        if (!LocManager.checkPermission(getContext()) && Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_LOCATION);
        } else {
            navigationLayout.setWeightSum(2);
            myPos.setVisibility(View.VISIBLE);
            setMyLastKnownLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_LOCATION:
                // Any single denial counts as refusal; an empty result array leaves granted true.
                boolean granted = true;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    navigationLayout.setWeightSum(2);
                    myPos.setVisibility(View.VISIBLE);
                    setMyLastKnownLocation();
                } else {
                    myPos.setVisibility(View.GONE);
                    navigationLayout.setWeightSum(1f);
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {//deny and check never ask
                        // Shown only when the rationale check is false after a denial, so the user
                        // is told to enable location elsewhere.
                        Toast.makeText(getContext(), R.string.enable_location_permission, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before starting updates; onPause stops updates before unregistering, in
        // reverse order.
        LocManager.getInstance(getActivity()).addListener(this);
        LocManager.getInstance(getActivity()).start(getActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocManager.getInstance(getActivity()).stop(getActivity());
        LocManager.getInstance(getActivity()).removeListener(this);
    }

    @Override
    public void onNewLocation(Location location) {
        if (googleMap != null && !locationMode) { //if we are in global map
            // The position marker is created on the first fix and only moved afterwards; the
            // anchor puts the pin's bottom centre on the position.
            if (myMarker == null) {
                MarkerOptions options = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude()));
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_position));
                options.anchor(.5f, 1f);
                myMarker = googleMap.addMarker(options);
            }
            myMarker.setPosition(new LatLng(location.getLatitude(), location.getLongitude()));
            myPos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints every compound drawable with SRC_IN, which keeps each drawable's shape and alpha but
     * replaces its colour.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(AppApplication.app, color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Restores the previous marker to the small icon of the current mode, then enlarges the new
     * one, sets its anchor and raises it above the rest.
     */
    private void changeInfoMarker(CustomMarker customMarker) {
        if (selectedMarker != null) {
            selectedMarker.marker.setIcon(BitmapDescriptorFactory.fromResource((locationMode ? R.drawable.poi_location : R.drawable.pin_info)));
            selectedMarker.marker.setAnchor(.5f, 1f);
        }
        selectedMarker = customMarker;
        selectedMarker.marker.setIcon(BitmapDescriptorFactory.fromResource(locationMode ? R.drawable.poi_location_big : R.drawable.pin_info_big));
        selectedMarker.marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons(locationMode ? "poi_location_big" : "pin_info_big", 1.5f)));
        selectedMarker.marker.setAnchor(.5f, 1f);
        setMarkersZIndex(selectedMarker.marker);
    }

    /**
     * Finds the drawable by name, decodes it and scales it without filtering; a 40x60 bitmap with
     * 1.5 becomes 60x90, and 41 wide becomes 61 because the cast truncates 61.5.
     */
    public Bitmap resizeMapIcons(String iconName, float multiplier) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getActivity().getPackageName()));
        return Bitmap.createScaledBitmap(imageBitmap, (int) (imageBitmap.getWidth() * multiplier), (int) (imageBitmap.getHeight() * multiplier), false);
    }

    /**
     * Moves the pager by step only inside its range; with 5 items on index 4, step 1 gives 5,
     * which is past the last index 4, so nothing happens.
     */
    private void paging(int step) {
        int index = itemsPager.getCurrentItem();
        int total = adapter.getCount() - 1;
        if (index + step >= 0 && index + step <= total) {
            itemsPager.setCurrentItem(index + step);
        }
    }

    /**
     * Shows both arrows, then hides the left one on the first page and the right one on the last;
     * a single item hides both.
     */
    private void changeIcons() {
        iconLeft.setVisibility(View.VISIBLE);
        iconRight.setVisibility(View.VISIBLE);
        int index = itemsPager.getCurrentItem();
        int total = adapter.getCount();
        if (total == 1) {
            iconLeft.setVisibility(View.INVISIBLE);
            iconRight.setVisibility(View.INVISIBLE);
            return;
        }
        if (index == 0)
            iconLeft.setVisibility(View.INVISIBLE);
        else if (index == total - 1)
            iconRight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.floorSelect:
                // Opens the floor selector with the current area and level; request code 11 is
                // matched in onActivityResult.
                Intent intent1 = new Intent(AppGlobals.FLOOR_SELECTOR_ACTION);
                intent1.putExtra("areaId", areaId);
                intent1.putExtra("levelId", levelId);
                startActivityForResult(intent1, 11);
                break;
            case R.id.iconLeft:
                paging(-1);
                break;
            case R.id.iconRight:
                paging(1);
                break;
            case R.id.city:
                // Returns to the overview: the selection and position marker are dropped, and
                // initMap builds a new map whose load callback runs addInfo because locationMode
                // is now false.
                areaId = null;
                levelId = null;
                poiId = -1;
                selectedMarker = null;
                myMarker = null;
                locationMode = false;
                itemsLayout.setVisibility(View.GONE);
                buildingText.setVisibility(View.GONE);
                floorText.setVisibility(View.GONE);
                city.setVisibility(View.GONE);
                myPos.setVisibility(View.VISIBLE);
                initMap();
                break;
            case R.id.navigateFromExhibit:
                // Uses currentMapItem as the marker key, so it expects a page to have been
                // selected.
                CustomMarker marker = markers.get(currentMapItem);
                navigate(getActivity(), marker.marker.getPosition().latitude, marker.marker.getPosition().longitude);
                break;
            case R.id.myPos:
                // Zooms to the user's marker at level 15 only when a position marker exists.
                if (myMarker != null) {
                    googleMap.stopAnimation();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(myMarker.getPosition()).zoom(15).build()));
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // The old level's markers are removed first, and poiId is reset so addLevelObjects
            // fits the camera to the whole new level.
            clearMarkers();
            areaId = data.getStringExtra("areaId");
            levelId = data.getStringExtra("levelId");
            googleMap.stopAnimation();
            poiId = -1;
            showMap(areaId, levelId);
        }
    }

    /**
     * Sets the mode before the map is ready; onMapReady and onMapLoaded read it to choose between
     * overview and level view.
     */
    public void setIndoor(boolean b) {
        locationMode = b;
    }

    /**
     * Stores the target and, once the map exists, scans every area's levels for the level id; the
     * first match sets areaId, and with no match the previous areaId stays.
     */
    public void showMapOnMapReady(int poiId, String levelId) {
        this.poiId = poiId;
        this.levelId = levelId;
        if (googleMap != null) {
            if (mapInfoModel != null && mapInfoModel.areas != null) {
                for (int i = 0; i < mapInfoModel.areas.size(); i++) {
                    AreaModel areaModel = mapInfoModel.areas.get(i);
                    boolean found = false;
                    for (int j = 0; j < areaModel.levels.size(); j++) {
                        LevelModel levelModel = areaModel.levels.get(j);
                        if (levelModel.id.equals(String.valueOf(levelId))) {
                            areaId = areaModel.id;
                            this.levelId = levelModel.id;
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        break;
                    }
                }
            }
            showMap(areaId, this.levelId);
        }
    }

    /**
     * Switches to indoor mode for the given area and level, updates the labels, draws the level
     * with its markers and then selects the stored poi if there is one.
     */
    private void showMap(String areaId, String levelId) {
        AreaModel areaModel = null;
        LevelModel levelModel = null;
        if (mapInfoModel != null && mapInfoModel.areas != null) {
            areaModel = this.mapInfoModel.getAreaById(areaId);
            levelModel = areaModel.getLevelById(levelId);
        }
        // The pager stays hidden until a marker is selected.
        itemsLayout.setVisibility(View.GONE);
        if (myMarker != null) {
            myMarker.remove();
        }
        // Only the first entry into indoor mode changes the mode flag and hides the navigate
        // button.
        if (!locationMode) {
            locationMode = true;
            navigationLayout.setWeightSum(2);
            city.setVisibility(View.VISIBLE);
            navigateFromExhibit.setVisibility(View.GONE);
            myPos.setVisibility(View.GONE);
        }
        city.setVisibility(View.VISIBLE);
        myPos.setVisibility(View.GONE);
        if (areaModel != null) {
            buildingText.setVisibility(View.VISIBLE);
            buildingText.setText(areaModel.title);
        }
        if (levelModel != null) {
            floorText.setVisibility(View.VISIBLE);
            floorText.setText(levelModel.title);
        }

        // The overlay is drawn and the markers added before selection, because selectMarker
        // searches the markers built here.
        if (levelModel != null) {
            mhelper.drawLevelMapOverlay(levelModel);
            addLevelObjects(levelModel);
        }
        if (poiId != -1) selectMarker(poiId);
    }

    /**
     * Looks up the object on the current level, then on any level, and finds its marker by exact
     * coordinate equality, since markers hold no id; any exception ends in null.
     */
    private CustomMarker findMarkerById(int poiId) {
        try {
            CommonObjectModel commonObject = mapModel.getObjectById(String.valueOf(poiId), String.valueOf(levelId));
            if (commonObject == null && mapModel != null) {
                commonObject = mapModel.getObjectById(String.valueOf(poiId));
            }
            if (commonObject != null && commonObject.id.equals(String.valueOf(poiId))) {
                for (int i : markers.keySet()) {
                    CustomMarker marker = markers.get(i);
                    if (marker.marker.getPosition().latitude == commonObject.getLatLng().latitude && marker.marker.getPosition().longitude == commonObject.getLatLng().longitude) {
                        return marker;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Finds an area by id and its overview marker by coordinates; an area without coordinates
     * matches a marker at 0,0, as addInfo places it; exceptions give null.
     */
    private CustomMarker findAreaMarkerById(int poiId) {
        try {
            List<AreaModel> areas = mapInfoModel.areas;
            if (areas != null) {
                for (AreaModel area : areas) {
                    if (area.id != null && area.id.equals(String.valueOf(poiId))) {
                        BaseItem item = area.toBaseItem();
                        for (int i : markers.keySet()) {
                            CustomMarker customMarker = markers.get(i);
                            double lat = 0;
                            double lng = 0;
                            if (item.map_lat != null && item.map_lng != null) {
                                lat = Double.parseDouble(item.map_lat);
                                lng = Double.parseDouble(item.map_lng);
                            }
                            if (customMarker.marker.getPosition().latitude == lat && customMarker.marker.getPosition().longitude == lng) {
                                return customMarker;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Chooses the lookup by mode, then selects the marker and flies to it at zoom 19 with the
     * fixed bearing.
     */
    private void selectMarker(int poiId) {
        CustomMarker customMarker = null;
        if (locationMode) {
            customMarker = findMarkerById(poiId);
        } else {
            customMarker = findAreaMarkerById(poiId);
        }
        if (customMarker != null) {
            selectMarker(customMarker.marker);
            changeInfoMarker(customMarker);
            googleMap.stopAnimation();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .bearing(getBearing())
                    .target(new LatLng(customMarker.marker.getPosition().latitude, customMarker.marker.getPosition().longitude))
                    .zoom(19f).build()));
        }
    }

    /**
     * Raises the marker, shows the pager and finds the marker's key by position; moving the pager
     * to a different page triggers pageListener, which recentres the camera and enlarges the icon.
     */
    private void selectMarker(Marker marker) {
        setMarkersZIndex(marker);
        itemsLayout.setVisibility(View.VISIBLE);
        LatLng latLng = marker.getPosition();
        for (int i : markers.keySet()) {
            Marker mMarker = markers.get(i).marker;
            if (mMarker.getPosition().latitude == latLng.latitude && mMarker.getPosition().longitude == latLng.longitude) {
                currentMapItem = markers.get(i).position;
                itemsPager.setCurrentItem(currentMapItem);
                poiId = adapter.getItems().get(currentMapItem).id;
                break;
            }
        }
    }

    /**
     * Puts every marker at z-index 0 and the given one at 1, so it draws above overlapping pins.
     */
    private void setMarkersZIndex(Marker marker) {
        for (int i : markers.keySet()) {
            Marker mMarker = markers.get(i).marker;
            mMarker.setZIndex(0);
        }
        marker.setZIndex(1);
    }

    /**
     * Marks the visit as coming from the map and opens the tour item list for the area; the
     * new-task flag is needed because the context is the application, not an activity.
     */
    private void openTourItemList(int index) {
        BaseItem item = items.get(index);
        Prefs.getInstance(AppApplication.app).setBoolean("comeFromMap", true);
        NavigationUtils.create()
                .setContext(AppApplication.app)
                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction("com.synelin.ikv.TOUR_ITEM_LIST")
                .addData("contentId", String.valueOf(item.id))
                .addData("contentType", "buildings")
                .navigate();
    }

    /**
     * Exhibitor items open the exhibitor screen; every other type opens station details.
     */
    private void openStationDetails(int index) {
        BaseItem item = items.get(index);
        Prefs.getInstance(AppApplication.app).setBoolean("comeFromMap", true);
        String action = AppGlobals.STATION_DETAIL_ACTION;
        if (item.type.equals("exhibitors")) {
            action = AppGlobals.EXHIBITOR_ACTION;
        }
        NavigationUtils.create()
                .setContext(AppApplication.app)
                .setIntentFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addData("contentId", item.id + "")
                .addData("contentType", item.type + "")
                .setAction(action)
                .navigate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes the layout listener and resets viewOn, so a recreated view builds a fresh map.
     */
    @Override
    public void onDestroyView() {
        if (getView() != null) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(viewListener);
        }
        viewOn = false;
        super.onDestroyView();
    }

    /**
     * Clears the child back stack and replaces the container with a new map fragment; each call
     * gives a new map, so markers of the previous map are not carried over.
     */
    private void initMap() {
        FragmentManager fm = getChildFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fm.beginTransaction();
        TransparentSupportMapFragment mapFragment = new TransparentSupportMapFragment();
        transaction.replace(R.id.googleMapContent, mapFragment,
                mapFragment.getClass().getSimpleName()
        );
        transaction.commit();
        // Get a handle to the Map Fragment
        mapFragment.getMapAsync(this);
    }

    /**
     * Built-in indoor maps, buildings and map controls are turned off, since levels are drawn as
     * overlays and the fragment supplies its own buttons.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setBuildingsEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);

        this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The overview is built unless a preselected point in indoor mode is pending; that
                // case is handled by showMapOnMapReady below.
                if (poiId == -1 || !locationMode) {
                    addInfo();
                }
            }
        });

        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // Keeps the indoor camera near the level: if the centre to northeast corner is 100
                // m, the limit is 150 m, and a camera 160 m from the centre is animated back.
                if (locationMode) {
                    if (objectsLatlngBounds != null) {
                        LatLng cameraCenter = googleMap.getCameraPosition().target;
                        LatLng boundsCenter = objectsLatlngBounds.getCenter();
                        LatLng boundsNortheast = objectsLatlngBounds.northeast;
                        float distance = distance(boundsCenter, boundsNortheast);
                        distance = distance * 1.5f;
                        float cameraDistance = distance(boundsCenter, cameraCenter);
                        if (cameraDistance > distance) {
                            animateCamera(objectsLatlngBounds.getCenter());
                        }
                    }
                }
            }
        });

        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returns true so the default marker behaviour, info window and camera move, does
                // not run.
                selectMarker(marker);
                return true;
            }
        });

        // The helper must exist before showMap runs, because showMap draws the level overlay
        // through it.
        mhelper = new MapHelper(getActivity(), this.googleMap);
        if (poiId != -1 && locationMode) {
            showMapOnMapReady(poiId, levelId);
        }
    }

    /**
     * Distance in metres between two points through Location.distanceTo; the provider name plays
     * no part in it.
     */
    private float distance(LatLng l1, LatLng l2) {
        Location location1 = new Location("");
        location1.setLatitude(l1.latitude);
        location1.setLongitude(l1.longitude);

        Location location2 = new Location("");
        location2.setLatitude(l2.latitude);
        location2.setLongitude(l2.longitude);
        return location1.distanceTo(location2);
    }

    /**
     * Builds the overview with one pin per area and a pager of area items, fits the camera to all
     * pins and selects a preselected area.
     */
    private void addInfo() {
        Log.i("IZEEE", "addInfo()");
        items = new ArrayList<>();
        markers = new HashMap<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int i = 0;
        List<AreaModel> areas = new ArrayList<>();
        if (mapInfoModel != null) {
            areas = mapInfoModel.getAreasWithLevels();
        }
        for (AreaModel area : areas) {
            BaseItem item = area.toBaseItem();
            items.add(item);
            double lat = 0;
            double lng = 0;
            // An area without coordinates is placed at 0,0 and is also included in the camera
            // bounds.
            if (item.map_lat != null && item.map_lng != null) {
                lat = Double.parseDouble(item.map_lat);
                lng = Double.parseDouble(item.map_lng);
            }
            LatLng latLng = new LatLng(lat, lng);
            builder.include(latLng);
            MarkerOptions options = new MarkerOptions().position(latLng);
            options.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_info));
            options.anchor(.5f, 1f);
            markers.put(i, new CustomMarker(i, item.type, googleMap.addMarker(options)));
            i++;
        }
        adapter = new MapPagerAdapter(getFragmentManager(), items, false);
        itemsPager.setAdapter(adapter);
        itemsPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (state == ViewPager.SCROLL_STATE_IDLE) openTourItemList(position);
            }
        });
        // Building bounds with no points throws, so an empty area list leaves the camera where it
        // is; 50 is the padding in pixels.
        try {
            LatLngBounds bounds = builder.build();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        } catch (Exception e) {
            Log.d("IZEEE", "No position in latLngBuilder builder",e);
        }
        if (poiId != -1) {
            selectMarker(poiId);
        }
    }

    /**
     * Builds markers and pager items for the level's objects and fits the camera to the objects
     * and the level's four corners.
     */
    private void addLevelObjects(LevelModel levelModel) {
        List<CommonObjectModel> objects = new ArrayList<>();
        if (mapModel != null) {
            objects = mapModel.getObjectsByLevel(levelModel.id);
        }
        items = new ArrayList<>();
        markers = new HashMap<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int i = 0;
        if (objects != null && objects.size() != 0) {
            for (CommonObjectModel objectModel : objects) {
                BaseItem item = objectModel.toBaseItem();
                items.add(item);
                double lat = 0;
                double lng = 0;
                if (item.map_lat != null && item.map_lng != null) {
                    lat = Double.parseDouble(item.map_lat);
                    lng = Double.parseDouble(item.map_lng);
                }
                LatLng latLng = new LatLng(lat, lng);
                builder.include(latLng);
                MarkerOptions options = new MarkerOptions().position(latLng);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_location));
                options.anchor(.5f, 1f);
                markers.put(i, new CustomMarker(i, item.type, googleMap.addMarker(options)));
                i++;
            }
        }

        // The corners keep the bounds non-empty even for a level without objects and make them
        // span the floor plan.
        builder.include(levelModel.bottomleft.toLatLng());
        builder.include(levelModel.bottomright.toLatLng());
        builder.include(levelModel.topleft.toLatLng());
        builder.include(levelModel.topright.toLatLng());

        adapter = new MapPagerAdapter(getFragmentManager(), items, false);
        itemsPager.setAdapter(adapter);
        this.objectsLatlngBounds = builder.build();
        //only if POI 'is closed'
        if (poiId == -1) {
            // Rotates by the negated MapHelper.rotation and zooms so the bounds fit the
            // container's measured size.
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .bearing((float) -MapHelper.rotation)
                    .tilt(0)
                    .target(objectsLatlngBounds.getCenter())
                    .zoom((float) MapAnimationHelper.getBoundsZoomLevel(getContext(), objectsLatlngBounds.northeast, objectsLatlngBounds.southwest, googleMapContent.getMeasuredWidth(), googleMapContent.getMeasuredHeight()))
                    .build());
            googleMap.animateCamera(update);
        }
        // A click opens the item's detail screen only while the pager is idle.
        itemsPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (state == ViewPager.SCROLL_STATE_IDLE) openStationDetails(position);
            }
        });
    }

    /**
     * The first extra argument overrides the zoom; animateCamera(p, 19) gives 19 and
     * animateCamera(p) gives 17.5, or 18.5 on tablets. The current bearing is kept, and any
     * running animation is stopped first.
     */
    private void animateCamera(LatLng location, int... levels) {
        float level = getZoom();
        if (levels != null && levels.length > 0) {
            level = levels[0];
        }

        CameraPosition position = new CameraPosition.Builder().target(location)
                .bearing(googleMap.getCameraPosition().bearing).zoom(level)
                .build();
        googleMap.stopAnimation();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }

    public float getZoom() {
        // Tablet layouts get one more half zoom step.
        boolean isTablet = getContext().getResources().getBoolean(R.bool.isTablet);
        return isTablet ? 18.5f : 17.5f;
    }

    public float getBearing() {
        // Zero bearing keeps north up when a marker is selected.
        return 0;
    }


    /**
     * Removes every marker from the map and empties the map, and drops selectedMarker so
     * changeInfoMarker never resets a removed marker.
     */
    private void clearMarkers() {
        if (markers != null) {
            for (int i : markers.keySet()) {
                markers.get(i).marker.remove();
            }
            markers.clear();
        }
        selectedMarker = null;
    }

    /**
     * Starts turn-by-turn navigation in the Maps app, for example with
     * google.navigation:q=52.5,13.4; if that app is absent, the exception is swallowed and nothing
     * opens.
     */
    public static void navigate(Context context, double lat, double lng) {
        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + lat + "," + lng);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        try {
            context.startActivity(mapIntent);
        } catch (ActivityNotFoundException ex) {
        }
    }
}
