package com.mirivex.indoor.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;

/**
 * An open line through its positions in order (the shape of an edge).
 */
public class Polyline extends Geometry {

    public final List<LatLng> coordinates;

    public Polyline(List<LatLng> coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String getType() {
        return TYPE_POLYLINE;
    }

    @Override
    void writeCoordinates(JsonGenerator gen) throws IOException {
        // Written in order and unchanged, as one array of [lng, lat] pairs.
        writePositions(gen, coordinates);
    }
}
