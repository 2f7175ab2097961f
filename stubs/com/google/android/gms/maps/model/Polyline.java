/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Polyline (not served here):
 * a line on a stand-in GoogleMap; keeps its points and look and leaves the map on remove().
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {

    private final String id;
    private final Collection<Polyline> shownOn;
    private List<LatLng> points;
    private final int color;
    private final float width;
    private float zIndex;
    private Object tag;

    /** Made by GoogleMap.addPolyline; shownOn is the map's list of polylines. */
    public Polyline(String id, PolylineOptions options, Collection<Polyline> shownOn) {
        this.id = id;
        this.shownOn = shownOn;
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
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

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Polyline && ((Polyline) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
