/*
 * Stand-in for Google Play services' com.google.android.gms.location.GeofencingApi (not served here):
 * geofences added through a connected GoogleApiClient; see LocationServices.GeofencingApi.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface GeofencingApi {

    /**
     * Returns nothing here, while the real method returns a PendingResult<Status>.
     */
    void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent);
}
