/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationServices (not served here):
 * the location APIs, handed on to android.location.LocationManager (see FusedLocationUpdates,
 * FusedLocationProviderClient and GeofenceWatcher), so that locations can be fed through it.
 */
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationUpdates();
    public static final GeofencingApi GeofencingApi = new GeofenceWatcher();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
