/*
 * Stores a polygon as PointF vertices together with a LevelConnect, and tests whether a LatLng
 * falls inside the polygon.
 */
package com.synelin.proximity.models.config;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.torroro.framework.util.model.ModelClass;

import java.util.Arrays;

public class RegionItem implements ModelClass {

    //  >>  Member variables
    private PointF[] points;
    private LevelConnect connectedLevels;


    // Ray-casting point-in-polygon test (x compared to latitude, y to longitude)
    public boolean hasInside(LatLng ll) {
        int i, j;
        boolean result = false;
        // j trails i by one vertex and starts at the last one, so the edge from the last vertex
        // back to the first is also tested. With no points the loop does not run and the result is
        // false. points must be set before calling.
        for (i = 0, j = points.length - 1; i < points.length; j = i++) {
            // An edge counts only if it straddles the point's longitude, which also keeps the
            // division's denominator from being zero. For the square (0,0),(0,10),(10,10),(10,0)
            // and the point 5,5, only the edge from (10,0) to (10,10) is crossed at x 10 > 5,
            // giving one toggle and a result of true.
            if ((points[i].y > ll.longitude) != (points[j].y > ll.longitude) &&
                    (ll.latitude < ((points[j].x - points[i].x) * (ll.longitude - points[i].y) / (points[j].y - points[i].y)) + points[i].x)) {
                result = !result;
            }
        }
        return result;
    }

    public PointF[] getPoints() {
        return points;
    }

    public void setPoints(PointF[] points) {
        this.points = points;
    }

    public LevelConnect getConnectedLevels() {
        return connectedLevels;
    }

    public void setConnectedLevels(LevelConnect connectedLevels) {
        this.connectedLevels = connectedLevels;
    }

    @Override
    public String toString() {
        return "RegionItem{" +
                "points=" + Arrays.toString(points) +
                ", connectedLevels=" + connectedLevels +
                '}';
    }
}
