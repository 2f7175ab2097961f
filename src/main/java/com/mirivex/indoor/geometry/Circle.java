/*
 * A circle geometry that writes only its centre as coordinates; Geometry.Serializer adds the
 * radius beside them.
 */
package com.mirivex.indoor.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerator;

/**
 * A circle given by its centre and its radius in meters.
 */
public class Circle extends Geometry {

    public final LatLng coordinate;
    public final double radius;

    public Circle(LatLng coordinate, double radius) {
        this.coordinate = coordinate;
        this.radius = radius;
    }

    @Override
    public String getType() {
        return TYPE_CIRCLE;
    }

    @Override
    void writeCoordinates(JsonGenerator gen) throws IOException {
        writePosition(gen, coordinate);
    }
}
