/*
 * Part of the stand-in for Google Play services' location API (not served here): LocationServices.FusedLocationApi.
 * Hands each request on to android.location.LocationManager (the provider chosen by the request's priority,
 * updates no faster than its fastest interval) and passes its locations to the app's listener on the main
 * looper, until the listener is removed or the client disconnects.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

final class FusedLocationUpdates implements FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> active = new HashMap<>();

    @Override
    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
        removeLocationUpdates(client, listener);
        android.location.LocationListener bridge = listener::onLocationChanged;
        // Unlike Play services, only the fastest interval reaches LocationManager, so updates may
        // come that often.
        locationManager(client.getContext()).requestLocationUpdates(request.provider(), request.getFastestInterval(), 0f,
                bridge, Looper.getMainLooper());
        active.put(listener, bridge);
        client.onDisconnect(() -> removeLocationUpdates(client, listener));
    }

    @Override
    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener bridge = active.remove(listener);
        if (bridge != null) locationManager(client.getContext()).removeUpdates(bridge);
    }

    static LocationManager locationManager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }
}
