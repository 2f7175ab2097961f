/*
 * Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (not served here):
 * the stand-in map draws no built-in controls, so switching them on or off changes nothing.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
