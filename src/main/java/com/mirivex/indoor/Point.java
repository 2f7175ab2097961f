/*
 * A plain x, y point (longitude, latitude where PlaceGeometry builds it) with a winding-number
 * test against a polygon.
 */
package com.mirivex.indoor;

import java.util.List;

class Point {

    double x;
    double y;

    Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    private double isLeft(Point p0, Point p1, Point p2) {
        return ( (p1.x - p0.x) * (p2.y - p0.y) - (p2.x - p0.x) * (p1.y - p0.y) );
    }
    
    /**
     * Adds 1 for each upward edge crossing with the point left of the edge (isLeft > 0) and
     * subtracts 1 for each downward crossing with it on the right; the list must end with its
     * first point.
     */
    int windingNumber(List<Point> points) {
        int wn = 0;

        for (int i = 0; i < points.size() - 1; i++) {
            if (points.get(i).y <= this.y) {
                if (points.get(i + 1).y > this.y
                 && isLeft( points.get(i), points.get(i + 1), this) > 0) {
                     wn++;
                }
            }
            else {
                if (points.get(i + 1).y <= this.y
                 && isLeft( points.get(i), points.get(i + 1), this) < 0) {
                     wn--;
                }
            }
        }
        return wn;
    }
}
