/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationListener (not served here):
 * given each new location from the fused location provider.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
