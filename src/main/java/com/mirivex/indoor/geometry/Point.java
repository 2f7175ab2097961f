/*
 * A single-position geometry, written as one [longitude, latitude] array, the form fromJson reads
 * for type Point.
 */
package com.mirivex.indoor.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * A single position (marker).
 */
public class Point extends Geometry {

    public final LatLng coordinate;

    public Point(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    @Override
    public String getType() {
        return TYPE_POINT;
    }

    @Override
    void writeCoordinates(JsonGenerator gen) throws IOException {
        writePosition(gen, coordinate);
    }
}
