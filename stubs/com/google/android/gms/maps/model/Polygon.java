/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Polygon (not served here):
 * a filled shape on a stand-in GoogleMap; keeps its outline and look and leaves the map on remove().
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {

    private final String id;
    private final Collection<Polygon> shownOn;
    private final List<LatLng> points;
    private int fillColor;
    /**
     * In this stub only the fill colour can change after creation; the library's Polygon also has
     * setters for the points, stroke, visibility and z-index.
     */
    private final int strokeColor;
    private final float strokeWidth;
    private final boolean visible;
    private final float zIndex;

    /** Made by GoogleMap.addPolygon; shownOn is the map's list of polygons. */
    public Polygon(String id, PolygonOptions options, Collection<Polygon> shownOn) {
        this.id = id;
        this.shownOn = shownOn;
        points = new ArrayList<>(options.getPoints());
        fillColor = options.getFillColor();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        visible = options.isVisible();
        zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isVisible() {
        return visible;
    }

    public float getZIndex() {
        return zIndex;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Polygon && ((Polygon) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Polygon{" + id + ", " + points.size() + " points}";
    }
}
