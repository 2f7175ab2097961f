/*
 * Connects to Google Play services and requests high-accuracy fused location updates at the
 * service's refresh interval. It also registers circular geofences around box-shaped buildings and
 * passes positions and geofence enter/exit events to the LocationService. The constructor builds
 * both listeners and starts an asynchronous connect; onConnected then fetches the APIs, adds
 * geofences and starts updates. requestLocationUpdates and removeLocationUpdates do nothing until
 * the client is connected and locServices is set.
 */
package com.mirivex.indoor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mirivex.indoor.geometry.Box;
import com.mirivex.indoor.geometry.Geometry;

import java.util.ArrayList;
import java.util.List;

class LocationServiceApi implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final int GEOFENCE_DWELL_TIMEOUT = 10 * 1000; // 10 seconds

    private final LocationService ils;
    private final Context context;
    private final long refresh;
    private LocationRequest locRequest;
    /**
     * Reported by getLocation; set true when updates are requested and false when they are removed
     * or on disconnect.
     */
    private boolean isLocation = true;
    private GoogleApiClient googleApi;
    /**
     * Null until onConnected, which is why the update methods check it.
     */
    private FusedLocationProviderApi locServices;
    private LocationListener locListener;
    private BroadcastReceiver callbackGeofences;
    /**
     * Building list taken at construction and used once the client connects.
     */
    private ArrayList<Building> buildings;
    private GeofencingApi geofencingApi;

    LocationServiceApi(final LocationService ils, DataHandler dataHandler) {
        this.ils = ils;
        context = ils.getContext();
        refresh = ils.getRefresh();
        locRequest = createLocRequest();
        buildings = dataHandler.getBuildings();

        locListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Packed in the order latitude, longitude, accuracy; the float accuracy widens to
                // double.
                double[] gps = new double[]{location.getLatitude(), location.getLongitude(), location.getAccuracy()};
                LocationServiceApi.this.ils.setGooglePos(gps);
                LocationServiceApi.this.ils.setPositionAvailable(true);
            }
        };

        callbackGeofences = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                // Each geofence's request id is a building id, so an enter adds that building and
                // raises the count, and an exit reverses both steps. Other transitions are
                // ignored.
                if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    for (Geofence g : event.getTriggeringGeofences()) {
                        Log.e("JC", "Entering " + g.getRequestId());
                        LocationServiceApi.this.ils.addGeofencesBuildingId(g.getRequestId());
                        LocationServiceApi.this.ils.incGeofenceCount();
                    }
                } else if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    for (Geofence g : event.getTriggeringGeofences()) {
                        LocationServiceApi.this.ils.removeGeofencesBuildingId(g.getRequestId());
                        LocationServiceApi.this.ils.decGeofenceCount();
                    }
                }
            }
        };

        googleApi = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connection is asynchronous; the outcome arrives through onConnected or
        // onConnectionFailed.
        googleApi.connect();
    }

    private LocationRequest createLocRequest() {
        // The interval is in milliseconds, taken from the service's refresh value.
        return new LocationRequest()
                .setInterval(refresh)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        locServices = LocationServices.FusedLocationApi;
        geofencingApi = LocationServices.GeofencingApi;
        // Both calls need a connected client, which is guaranteed here.
        addGeofences(buildings);
        requestLocationUpdates();
    }

    void disconnect(){
        // When not connected, the method returns before touching isLocation.
        if (!googleApi.isConnected()) return;
        locServices.removeLocationUpdates(googleApi, locListener);
        try {
            // Unregistering throws if the receiver was never registered, as when addGeofences
            // returned early; that case is ignored.
            context.unregisterReceiver(callbackGeofences);
        } catch (Exception ignored) {}
        googleApi.disconnect();
        isLocation = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    void requestLocationUpdates() {
        if (googleApi.isConnected() && locServices != null) {
            locServices.requestLocationUpdates(googleApi, locRequest, locListener);
            isLocation = true;
        }
    }

    void removeLocationUpdates() {
        if (googleApi.isConnected() && locServices != null) {
            locServices.removeLocationUpdates(googleApi, locListener);
            isLocation = false;
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void addGeofences(List<Building> buildings) {
        // Skips the whole request when not connected or when there are no buildings.
        if (!googleApi.isConnected() || buildings.isEmpty()) return;
        List<Geofence> geofences = new ArrayList<>();
        for (Building b : buildings) {
            try {
                Geometry geometry = b.getGeometry();
                // Buildings with non-Box geometry get no geofence, and a failure on one building
                // does not stop the others. The circle never expires (-1). distanceBetween writes
                // the diagonal in metres to out[0]; a 200 m diagonal gives a 100 m radius centred
                // on the midpoint of the corner coordinates.
                if (geometry instanceof Box) {
                    Box buildingBox = (Box) geometry;
                    float[] out = new float[3];
                    Location.distanceBetween(buildingBox.bottomLeft.latitude, buildingBox.bottomLeft.longitude,
                            buildingBox.upperRight.latitude, buildingBox.upperRight.longitude, out);
                    // Circle centred on the box with half its diagonal as radius
                    geofences.add(new Geofence.Builder()
                            .setCircularRegion((buildingBox.bottomLeft.latitude + buildingBox.upperRight.latitude) / 2, (buildingBox.bottomLeft.longitude + buildingBox.upperRight.longitude) / 2, out[0] / 2)
                            .setExpirationDuration(-1)
                            .setRequestId(b.getId())
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // No receiver is registered when no building produced a geofence.
        if (geofences.isEmpty()) return;
        GeofencingRequest.Builder builder1 = new GeofencingRequest.Builder();
        // With an initial enter trigger, a device already inside a geofence receives an enter
        // event as soon as it is added.
        builder1.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder1.addGeofences(geofences);
        GeofencingRequest request = builder1.build();
        // The filter and the intent use the same action string, so the broadcasts that the
        // PendingIntent sends reach callbackGeofences; request code 0 with FLAG_UPDATE_CURRENT
        // reuses a single PendingIntent.
        IntentFilter filter = new IntentFilter(getClass().getName());
        final Intent i = new Intent(getClass().getName());
        PendingIntent pendingIntentGeofence = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The receiver is registered before the geofences are added, so an immediate initial-enter
        // event is not missed.
        context.registerReceiver(callbackGeofences, filter);
        geofencingApi.addGeofences(googleApi, request, pendingIntentGeofence);
    }

    boolean getLocation() {
        return isLocation;
    }
}
