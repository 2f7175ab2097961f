/*
 * Plain holder pairing a map Marker with an integer position and a type string, all public and
 * mutable.
 */
package com.synelin.proximity.map;

import com.google.android.gms.maps.model.Marker;

public class CustomMarker {

    public int position = 0;
    public String type = null;

    public Marker marker = null;

    public CustomMarker(int position, String type, Marker marker) {
        this.position = position;
        this.type = type;
        this.marker = marker;
    }
}
