/*
 * A polygon with no closing duplicate in its vertex list; the closing position is added only when
 * writing.
 */
package com.mirivex.indoor.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;

/**
 * A closed area given by its vertices, each once (the ring is closed implicitly).
 */
public class Polygon extends Geometry {

    public final List<LatLng> coordinates;

    public Polygon(List<LatLng> coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String getType() {
        return TYPE_POLYGON;
    }

    @Override
    void writeCoordinates(JsonGenerator gen) throws IOException {
        // The list is copied so the held vertices stay unclosed: [A, B, C] is written as [[A, B,
        // C, A]]. An empty list makes get(0) throw.
        List<LatLng> ring = new ArrayList<>(coordinates);
        ring.add(coordinates.get(0));
        gen.writeStartArray();
        writePositions(gen, ring);
        gen.writeEndArray();
    }
}
