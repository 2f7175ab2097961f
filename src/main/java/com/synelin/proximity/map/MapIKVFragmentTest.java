/*
 * Fetches map data through the Api, hands it to the NavigationEngine singleton and reads the map
 * info and map model back from the engine. Separately, the first global layout pass puts a
 * TransparentSupportMapFragment into the child fragment container, and onMapReady then configures
 * the GoogleMap. On Android M and later, the my-position control starts hidden. It is shown only
 * after checkPermissions confirms location permission, possibly after a round trip through
 * onRequestPermissionsResult, and then the fused provider is asked for the last known location.
 */
package com.synelin.proximity.map;

import android.Manifest;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.torroro.framework.base.views.BaseTextView;
import com.torroro.framework.util.LocManager;
import com.torroro.framework.util.LocManagerListener;
import com.synelin.navi.engine.NavigationEngine;
import com.synelin.navi.map.MapHelper;
import com.synelin.navi.model.MapInfoModel;
import com.synelin.navi.model.MapModel;
import com.synelin.navi.network.Api;
import com.synelin.proximity.AppApplication;
import com.synelin.proximity.R;
import com.synelin.proximity.base.AppFragment;
import com.synelin.proximity.base.view.ClickableViewPager;
import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.modules.TransparentSupportMapFragment;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapIKVFragmentTest extends AppFragment implements OnMapReadyCallback, LocManagerListener {
    private GoogleMap googleMap;
    private ArrayList<BaseItem> items;
    private HashMap<Integer, CustomMarker> markers;
    private MapHelper mhelper;
    private Location lastLocation;
    private BaseTextView buildingText = null,floorText = null;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    public static final int PERMISSIONS_LOCATION = 10;

    private MapInfoModel mapInfoModel;
    private MapModel mapModel;
    private Marker myMarker;
    private ImageView iconLeft = null,iconRight = null;
    private LinearLayout navigationLayout = null;
    private BaseTextView floorSelect = null,city = null,navigateFromExhibit = null,myPos = null;
    private LatLngBounds objectsLatlngBounds;
    /**
     * Guards initMap so the map fragment is created on the first global layout pass only; nothing
     * shown resets it, so later layout passes leave the map alone.
     */
    private boolean viewOn = false;
    private CustomMarker selectedMarker;
    private int currentMapItem = -1;

    private RelativeLayout itemsLayout = null;
    private ClickableViewPager itemsPager = null;
    private MapPagerAdapter adapter = null;

    private int state = 0;
    /**
     * poiId starts at -1 and the map callbacks test poiId > 0, so both -1 and 0 skip those
     * branches.
     */
    int areaId = 0, levelId = 0, poiId = -1;

    private boolean locationMode = false;

    public MapIKVFragmentTest(){
        this.layoutId = R.layout.fragment_ikv_map;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // The map is built on the first layout pass through viewListener rather than here, so the
        // container view has been laid out before the map fragment is attached.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this.viewListener);
        this.iconLeft.setColorFilter(ContextCompat.getColor(AppApplication.app, R.color.greenBg));
        this.iconRight.setColorFilter(ContextCompat.getColor(AppApplication.app, R.color.greenBg));
        this.itemsPager.setBackgroundColor(ContextCompat.getColor(AppApplication.app, R.color.listview_pressed));


        this.addClick("floorSelect","iconLeft","iconRight","city","navigateFromExhibit","myPos");

        // The request is asynchronous and its callback can run after the fragment is detached,
        // which is why onResponse checks getActivity before touching any view.
        new Api(this.getContext()).requestMap(new Callback<MapModel>() {
            @Override
            public void onResponse(Call<MapModel> call, final Response<MapModel> response)
            {
                MapModel model = response.body();
                // The engine is updated before the getActivity check, so its map data is set even
                // when the fragment is gone; mapInfoModel and mapModel come from the engine, not
                // straight from the response.
                NavigationEngine.getInstance().setMapData(model);
                mapInfoModel = NavigationEngine.getInstance().getMapInfo();
                mapModel = NavigationEngine.getInstance().getMapData();
                if (getActivity() == null)
                    return;
                // On M and later, the my-position control is hidden and the weight sum drops to 1
                // until checkPermissions confirms the permission; below M, permissions are granted
                // at install time, so the last location is requested directly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
                    myPos.setVisibility(View.GONE);
                    navigationLayout.setWeightSum(1f);
                    checkPermissions();
                } else {
                    setMyLastKnownLocation();
                }

            }

            @Override
            public void onFailure(Call<MapModel> call, Throwable t)
            {
                Log.d("IZEEE", "Exception", t);
            }
        });


    }

    /* googleMap beginning */
    private ViewTreeObserver.OnGlobalLayoutListener viewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            if(!viewOn){
                initMap();
                viewOn = true;
            }
        }
    };

    private void checkPermissions(){
        // With permission missing, the system dialog is shown and the flow resumes in
        // onRequestPermissionsResult; otherwise the control is shown again and the weight sum goes
        // back to 2 to make room for it.
        if(!LocManager.checkPermission(getContext()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSIONS_LOCATION);
        }

        else
        {
            navigationLayout.setWeightSum(2f);
            myPos.setVisibility(View.VISIBLE);
            setMyLastKnownLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied request fails the permission check and does nothing, leaving the control
        // hidden; a granted one reenters checkPermissions, which now takes the else branch.
        if (requestCode == PERMISSIONS_LOCATION && LocManager.checkPermission(getContext()))
            checkPermissions();
    }

    private void setMyLastKnownLocation(){
        if(LocManager.checkPermission(getContext())){
            FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this.getContext());
            // Passing the activity scopes the listener to it, so the listener is removed when the
            // activity stops.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this.getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                }

            });
        }
    }

    private void initMap(){
        FragmentManager fm = this.getChildFragmentManager();
        // A null name with the inclusive flag pops every entry on the child back stack before the
        // container contents are replaced.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = fm.beginTransaction();
        TransparentSupportMapFragment mapFragment = new TransparentSupportMapFragment();
        ft.replace(R.id.googleMapContent, mapFragment, mapFragment.getClass().getSimpleName());
        ft.commit();
        // The commit is asynchronous and getMapAsync delivers onMapReady later on the main thread,
        // so googleMap stays null until then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap){
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Indoor floor plans, 3D buildings and the built-in zoom, toolbar and my-location buttons
        // are all switched off.
        this.googleMap.setIndoorEnabled(false);
        this.googleMap.setBuildingsEnabled(false);
        this.googleMap.getUiSettings().setZoomControlsEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
         this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
             @Override
             public void onMapLoaded() {
                 if(poiId > 0){

                 }

            }
        });
        this.googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
            }
        });
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes the click, so the map's default of centering the camera
                // on the marker and opening its info window does not happen.
                return true;
            }
        });
        // MapHelper is built only once the map is ready, so mhelper is null before onMapReady
        // runs.
        mhelper = new MapHelper(getActivity(), googleMap);

        if(poiId> 0){

        }

    }

    @Override
    public void onNewLocation(Location location) {

    }
}
