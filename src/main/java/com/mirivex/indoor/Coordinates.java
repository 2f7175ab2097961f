/*
 * Plain mutable x/y pair, with a helper that turns a Polyline geometry's points into an array of
 * these pairs.
 */
package com.mirivex.indoor;

import android.util.Log;

import com.mirivex.indoor.geometry.Geometry;
import com.mirivex.indoor.geometry.Polyline;

class Coordinates {

    public double x;
    public double y;

    public Coordinates() {}

    public Coordinates(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Coordinates(Coordinates el) {
        this.x = el.x;
        this.y = el.y;
    }

    /**
     * x takes each point's longitude and y its latitude, in list order. Any other geometry type,
     * or null, logs an error and returns null, so callers must check for null.
     */
    public static Coordinates[] parseGeometryString(Geometry geom) {
        if (geom instanceof Polyline) {
            Polyline poly = (Polyline) geom;
            Coordinates[] coords = new Coordinates[poly.coordinates.size()];
            for (int i = 0; i < poly.coordinates.size(); i++) {
                coords[i] = new Coordinates(poly.coordinates.get(i).longitude, poly.coordinates.get(i).latitude);
            }
            return coords;
        }
        Log.e("Coordinates", "Geometry is not a Polyline");
        return null;
    }
}
