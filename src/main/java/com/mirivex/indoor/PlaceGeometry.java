/*
 * Turns a place's marker, circle, box or polygon geometry into a shape that can test whether a
 * position lies inside it, storing points as x = longitude, y = latitude. One constructor widens
 * the shape by margins chosen from a notification's action and range; the other builds it from a
 * Place and keeps that place. Boxes grow by a meter margin that getScale turns into degrees,
 * polygons are closed by repeating their first vertex, and isInside picks a distance, bounds or
 * winding-number test by type.
 */
package com.mirivex.indoor;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.mirivex.indoor.geometry.Box;
import com.mirivex.indoor.geometry.Circle;
import com.mirivex.indoor.geometry.Geometry;
import com.mirivex.indoor.geometry.Polygon;

import java.util.ArrayList;

class PlaceGeometry {

    /**
     * Base marker radius in meters; the Place constructor also caps circle radii at it.
     */
    private static final double DEFAULT_RADIUS = 3.0d;
    /**
     * Meters added to notification radii and the default box widening; also the range a NEARBY box
     * must exceed to use its own range instead.
     */
    private static final double DEFAULT_INCREASE_MARGIN = 2.0d;
    /**
     * Radius for proxibeacon-tagged markers whose NEARBY notification has a range of zero.
     */
    private static final double DEFAULT_INCREASE_MARGIN_PROXI = 0.2d;

    final Type type;
    /**
     * Marker and circle: one centre; box: bottom-left then upper-right corner; polygon: the
     * vertices plus a copy of the first. Null for UNSUPPORTED.
     */
    ArrayList<Point> points;
    /**
     * Meters, compared in isInside with the result of Location.distanceBetween; set only for
     * markers and circles.
     */
    double radius;

    /**
     * Set only by the Place constructor; isInside takes the marker or circle centre from it.
     */
    Place place;

    enum Type {
        MARKER,
        BOX,
        CIRCLE,
        POLYGON,
        UNSUPPORTED,
    }

    PlaceGeometry(NotificationWrapper notificationWrapper) {
        Geometry geometry = notificationWrapper.place.getGeometry();
        if (geometry instanceof com.mirivex.indoor.geometry.Point) {
            com.mirivex.indoor.geometry.Point markerGeometry = (com.mirivex.indoor.geometry.Point) geometry;
            this.type = Type.MARKER;
            this.points = new ArrayList<Point>(1);
            this.points.add(new Point(markerGeometry.coordinate.longitude,
                                            markerGeometry.coordinate.latitude));
            // NEARBY proxibeacon markers use the range itself, or 0.2 when it is zero; other
            // NEARBY markers use max(range, 3) + 2; any other action gives 5. E.g. range 10 gives
            // 12 and range 2 gives 5.
            if (notificationWrapper.notification.action == Notification.NotificationAction.NEARBY) {
                if (notificationWrapper.place.getTags().contains("proxibeacons")) {
                    this.radius = notificationWrapper.notification.range == 0 ?
                          DEFAULT_INCREASE_MARGIN_PROXI :notificationWrapper.notification.range;
                } else {
                    if (notificationWrapper.notification.range > DEFAULT_RADIUS) {
                        this.radius = notificationWrapper.notification.range + DEFAULT_INCREASE_MARGIN;
                    } else {
                        this.radius = DEFAULT_RADIUS + DEFAULT_INCREASE_MARGIN;
                    }
                }
            } else {
                this.radius = DEFAULT_RADIUS + DEFAULT_INCREASE_MARGIN;
            }
        } else if (geometry instanceof Circle) {
            Circle circleGeometry = (Circle) geometry;
            this.type = Type.CIRCLE;
            this.points = new ArrayList<Point>(1);
            this.points.add(new Point(circleGeometry.coordinate.longitude, circleGeometry.coordinate.latitude));
            // A NEARBY range above the circle's radius replaces it, then 2 m is added: a 4 m
            // circle gets 8 with range 6 and 6 with range 3.
            if (notificationWrapper.notification.action == Notification.NotificationAction.NEARBY
                    && notificationWrapper.notification.range > circleGeometry.radius) {
                this.radius = notificationWrapper.notification.range + DEFAULT_INCREASE_MARGIN;
            } else {
                this.radius = circleGeometry.radius + DEFAULT_INCREASE_MARGIN;
            }
        } else if (geometry instanceof Box) {
            Box boxGeometry = (Box) geometry;
            this.type = Type.BOX;
            this.points = new ArrayList<Point>(2);
            double scale;
            // A NEARBY box widens by its range only above 2 m, so it never grows by less than the
            // default.
            if (notificationWrapper.notification.action == Notification.NotificationAction.NEARBY
                    && notificationWrapper.notification.range > DEFAULT_INCREASE_MARGIN) {
                scale = getScale(boxGeometry.bottomLeft.latitude, boxGeometry.bottomLeft.longitude, notificationWrapper.notification.range);
            } else {
                scale = getScale(boxGeometry.bottomLeft.latitude, boxGeometry.bottomLeft.longitude);
            }
            // The same degree offset moves both axes of each corner outward, enlarging the box on
            // all four sides.
            this.points.add(new Point(boxGeometry.bottomLeft.longitude - scale, boxGeometry.bottomLeft.latitude - scale));
            this.points.add(new Point(boxGeometry.upperRight.longitude + scale, boxGeometry.upperRight.latitude + scale));
        } else if (geometry instanceof Polygon) {
            Polygon polygonGeometry = (Polygon) geometry;
            this.type = Type.POLYGON;
            this.points = new ArrayList<Point>();
            for (LatLng coordinate : polygonGeometry.coordinates) {
                this.points.add(new Point(coordinate.longitude, coordinate.latitude));
            }
            // Closing the ring lets windingNumber, which walks pairs of consecutive points,
            // include the last edge.
            this.points.add(new Point(polygonGeometry.coordinates.get(0).longitude, polygonGeometry.coordinates.get(0).latitude));
        } else {
            //Types UNSUPPORTED are not managed
            this.type = Type.UNSUPPORTED;
        }
    }

    /**
     * Un-widened shape: markers get 3 m, circles keep their radius capped at 3 m, and boxes grow
     * by the default 2 m.
     */
    PlaceGeometry(Place place) {
        this.place = place;
        Geometry geometry = place.getGeometry();
        if (geometry instanceof com.mirivex.indoor.geometry.Point) {
            com.mirivex.indoor.geometry.Point markerGeometry = (com.mirivex.indoor.geometry.Point) geometry;
            this.type = Type.MARKER;
            this.points = new ArrayList<Point>(1);
            this.points.add(new Point(markerGeometry.coordinate.longitude, markerGeometry.coordinate.latitude));
            this.radius = DEFAULT_RADIUS;
        } else if (geometry instanceof Circle) {
            Circle circleGeometry = (Circle) geometry;
            this.type = Type.CIRCLE;
            this.points = new ArrayList<Point>(1);
            this.points.add(new Point(circleGeometry.coordinate.longitude, circleGeometry.coordinate.latitude));
            this.radius = DEFAULT_RADIUS > circleGeometry.radius ? circleGeometry.radius : DEFAULT_RADIUS;
        } else if (geometry instanceof Box) {
            Box boxGeometry = (Box) geometry;
            this.type = Type.BOX;
            this.points = new ArrayList<Point>(2);
            double scale = getScale(boxGeometry.bottomLeft.latitude, boxGeometry.bottomLeft.longitude);
            this.points.add(new Point(boxGeometry.bottomLeft.longitude - scale, boxGeometry.bottomLeft.latitude - scale));
            this.points.add(new Point(boxGeometry.upperRight.longitude + scale, boxGeometry.upperRight.latitude + scale));
        } else if (geometry instanceof Polygon) {
            Polygon polygonGeometry = (Polygon) geometry;
            this.type = Type.POLYGON;
            this.points = new ArrayList<Point>();
            for (LatLng coordinate : polygonGeometry.coordinates) {
                this.points.add(new Point(coordinate.longitude, coordinate.latitude));
            }
            this.points.add(new Point(polygonGeometry.coordinates.get(0).longitude, polygonGeometry.coordinates.get(0).latitude));
        } else {
            this.type = Type.UNSUPPORTED;
        }
    }

    private double getScale(double lat, double lng) {
        return getScale(lat, lng, DEFAULT_INCREASE_MARGIN);
    }

    /**
     * Converts meters to degrees using the meters spanned by 0.1 degree of latitude at this point:
     * if that span is 11,100 m, a 2 m margin gives 2 × 0.1 / 11,100 ≈ 0.000018 degrees, which
     * callers apply to longitude as well.
     */
    private double getScale(double lat, double lng, double increase_margin) {
        float[] results = new float[3];
        Location.distanceBetween(lat, lng, lat + 0.1d, lng,
                                 results);
        return (increase_margin * 0.1d) / (double) results[0];
    }

    /**
     * Parses alternating x, y strings, takes each axis's minimum and maximum and widens the
     * resulting corners like a notification box; an odd-length array fails on data[i + 1], and an
     * empty one at featureCoords.get(0).
     */
    private ArrayList<Point> getBbox(String[] data, NotificationWrapper notificationWrapper) {
        ArrayList<Point> ret;
        ArrayList<Point> featureCoords = new ArrayList<Point>(data.length / 2);
        for(int i = 0; i < data.length; i += 2) {
            featureCoords.add(new Point (Double.parseDouble(data[i]),
                            Double.parseDouble(data[i + 1])));
        }

        double minX = featureCoords.get(0).x;
        double minY = featureCoords.get(0).y;
        double maxX = featureCoords.get(0).x;
        double maxY = featureCoords.get(0).y;

        for (int i = 1; i < featureCoords.size(); i ++) {
            if (minX > featureCoords.get(i).x) {
                minX = featureCoords.get(i).x;
            }
            if(minY > featureCoords.get(i).y) {
                minY = featureCoords.get(i).y;
            }
            if (maxX < featureCoords.get(i).x) {
                maxX = featureCoords.get(i).x;
            }
            if (maxY < featureCoords.get(i).y) {
                maxY = featureCoords.get(i).y;
            }
        }

        Point bl = new Point(minX, minY);
        Point ur = new Point(maxX, maxY);
        ret = new ArrayList<Point>(2);
        double scale;
        if (notificationWrapper.notification.action == Notification.NotificationAction.NEARBY
                && notificationWrapper.notification.range > DEFAULT_INCREASE_MARGIN) {
          scale = getScale(bl.y, bl.x, notificationWrapper.notification.range);
        } else {
          scale = getScale(bl.y, bl.x);
        }

        ret.add(new Point(bl.x - scale, bl.y - scale));
        ret.add(new Point(ur.x + scale, ur.y + scale));

        return ret;
    }

    /**
     * The distance test is strict and in meters; box edges count as inside; a non-zero winding
     * number also counts self-overlapping polygon regions; UNSUPPORTED is never inside.
     */
    boolean isInside(Point point) {
        switch (this.type) {
            case MARKER:
            case CIRCLE:
                float[] results = new float[2];
                Location.distanceBetween(this.place.getLatitude(),
                                         this.place.getLongitude(), point.y, point.x, results);
                return results[0] < this.radius;
            case BOX:
                return point.x >= this.points.get(0).x
                    && point.x <= this.points.get(1).x
                    && point.y >= this.points.get(0).y
                    && point.y <= this.points.get(1).y;
            case POLYGON:
                return point.windingNumber(this.points) != 0;
            default:
                return false;
        }
    }

}
