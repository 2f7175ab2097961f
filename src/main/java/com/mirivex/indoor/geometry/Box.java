package com.mirivex.indoor.geometry;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Arrays;

import org.codehaus.jackson.JsonGenerator;

/**
 * A rectangle given by its bottom left (south west) and upper right (north east) corners.
 */
public class Box extends Geometry {

    public final LatLng bottomLeft;
    public final LatLng upperRight;

    public Box(LatLng bottomLeft, LatLng upperRight) {
        this.bottomLeft = bottomLeft;
        this.upperRight = upperRight;
    }

    @Override
    public String getType() {
        return TYPE_BOX;
    }

    @Override
    void writeCoordinates(JsonGenerator gen) throws IOException {
        // Bottom left first, each as [lng, lat], the order fromJson reads them in.
        writePositions(gen, Arrays.asList(bottomLeft, upperRight));
    }
}
