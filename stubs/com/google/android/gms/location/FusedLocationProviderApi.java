/*
 * Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi (not served
 * here): location updates through a connected GoogleApiClient; see LocationServices.FusedLocationApi.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);
}
