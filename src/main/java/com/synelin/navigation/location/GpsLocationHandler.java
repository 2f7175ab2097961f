/*
 * Connects a GoogleApiClient whose connection triggers a fused location request, and republishes
 * filtered fixes as EVENT_LOCATION_UPDATE. Nothing flows unless requestingLocationUpdates is true:
 * the setter connects or disconnects the client, ON_RESUME connects when the flag is set, and
 * ON_PAUSE and ON_DESTROY disconnect. onConnected asks for updates if either location permission
 * is granted. Each fix then passes updateUserLocation, which holds back jumps of 35 m or more
 * until they repeat.
 */
package com.synelin.navigation.location;

import android.Manifest;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.synelin.navigation.interfaces.AbstractEventDispatcher;
import com.synelin.navigation.interfaces.GeoLocation;
import com.synelin.navigation.interfaces.ILocation;

public class GpsLocationHandler extends AbstractEventDispatcher implements LifecycleObserver, LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Event id whose payload is a GeoLocation built from the accepted fix.
     */
    public final static int EVENT_LOCATION_UPDATE = 1000;
    static final String TAG = GpsLocationHandler.class.getSimpleName();
    /** Interval for location update for this feature */
    static final long LOCATION_UPDATE_INTERVAL = 5000;
    /**
     * Half the normal interval: 5000 ms gives 2500 ms.
     */
    static final long LOCATION_UPDATE_FASTEST_INTERVAL = LOCATION_UPDATE_INTERVAL/2;

    AppCompatActivity mCtx;
    Lifecycle mLifecycle;
    LocationRequest mLocationRequest;
    ILocation lastLocation;
    FusedLocationProviderClient mLocationClient;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * prevLoc is the last published fix, the reference for jump checks; buffer counts consecutive
     * fixes far from it.
     */
    private LatLng prevLoc;
    private int buffer=0;

    final boolean DEBUG_MODE = false;
    final double DEBUG_LOC_LAT = 47.053165435791016;
    final double DEBUG_LOC_LNG = 8.336063385009766;

    private boolean requestingLocationUpdates = false;

    private boolean showInDebugLog = false;

    public boolean isRequestingLocationUpdates() {
        return requestingLocationUpdates;
    }

    /**
     * True connects the client, which only works after onCreate has built it; false disconnects
     * whether or not a connection exists.
     */
    public void setRequestingLocationUpdates(boolean requestingLocationUpdates) {
        this.requestingLocationUpdates = requestingLocationUpdates;
        if (requestingLocationUpdates) {
            startLocationUpdates();
        }
        else{
            stopLocationUpdates();
        }
    }

    /**
     * Stores the fields before registering, since a late-added observer can get ON_CREATE at once.
     */
    public GpsLocationHandler(AppCompatActivity ctx, Lifecycle lifecycle) {
        mCtx = ctx;
        mLifecycle = lifecycle;
        mLifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        // Builds the request and client only once; the client is not connected here, and
        // connection waits for startLocationUpdates.
        if (googleApiClient==null) {
            locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(LOCATION_UPDATE_INTERVAL)
                    .setFastestInterval(LOCATION_UPDATE_FASTEST_INTERVAL);

            googleApiClient = new GoogleApiClient.Builder(mCtx)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume(){
        // Connects only when the flag is set; it starts false, so GPS stays off until
        // setRequestingLocationUpdates(true).
        startLocationUpdates();
        Log.d("lol","start GPS");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause(){
        Log.d("lol","stop GPS");
        stopLocationUpdates();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy(){
        Log.d("lol","GPS destroy");
        stopLocationUpdates();

        if (googleApiClient!=null && googleApiClient.isConnected()){
            googleApiClient.unregisterConnectionCallbacks(this);
            googleApiClient.unregisterConnectionFailedListener(this);
            googleApiClient.disconnect();
        }
    }


    /**
     * Fixes arrive only while the flag is set, and the first is always published. Trace: a fix 50
     * m from prevLoc sets buffer to 1 and is dropped, and so are the 2nd and 3rd. The 4th raises
     * buffer to 4, resets it and is published. A fix under 35 m resets buffer and is published.
     * Distance is measured from the last published fix, not the last received one.
     */
    void updateUserLocation(double lat, double lng){
        if (requestingLocationUpdates) {

            if (prevLoc!=null){

                // Large jumps are only accepted after several consecutive updates
                if (getDistance(new LatLng(lat,lng),prevLoc) < 35){
                    buffer=0;
                }
                else {

                    buffer++;
                    if (buffer < 4)
                        return;

                    buffer = 0;
                }
            }

            prevLoc = new LatLng(lat, lng);
            // Creating the location object
            lastLocation = new GeoLocation(lat,lng);
            notifyEventListeners(EVENT_LOCATION_UPDATE, lastLocation);
        }
    }

    private void startLocationUpdates() {
        if (googleApiClient!=null && requestingLocationUpdates) {
            googleApiClient.connect();
        }
    }
    private void stopLocationUpdates() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Distance in metres from Location.distanceTo, truncated to int, so 34.9 m counts as 34 and
     * passes the 35 m check.
     */
    private int getDistance(LatLng to, LatLng from){
        Location loc1 = new Location("gps");
        Location loc2 = new Location("gps");

        loc1.setLatitude(to.latitude);
        loc1.setLongitude(to.longitude);

        loc2.setLatitude(from.latitude);
        loc2.setLongitude(from.longitude);
        return (int) loc1.distanceTo(loc2);
    }
    @Override
    public void onLocationChanged(Location location) {
        updateUserLocation(location.getLatitude(),location.getLongitude());
    }

    @Override
    public void onConnected(Bundle bundle) {
        // check permission
        if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
                googleApiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
