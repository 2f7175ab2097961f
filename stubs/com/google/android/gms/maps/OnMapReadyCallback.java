/*
 * Stand-in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback (not served here):
 * told when a MapView or SupportMapFragment has its GoogleMap ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
