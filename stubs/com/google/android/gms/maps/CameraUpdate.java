/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (not served here):
 * a change of the camera, made by CameraUpdateFactory and applied by GoogleMap.moveCamera/animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, double density);
    }

    private final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }

    CameraPosition apply(CameraPosition current, int width, int height, double density) {
        return change.apply(current, width, height, density);
    }
}
