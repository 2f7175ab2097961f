/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Circle (not served here):
 * a circle on a stand-in GoogleMap; keeps its centre, radius and look and leaves the map on remove().
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {

    private final String id;
    private final Collection<Circle> shownOn;
    private LatLng center;
    private double radius;
    /**
     * Stroke width, stroke colour and fill colour are fixed at creation in this stub, unlike the
     * library's Circle, which also has setters for them.
     */
    private final float strokeWidth;
    private final int strokeColor;
    private final int fillColor;
    private float zIndex;
    private boolean clickable;
    private Object tag;

    /** Made by GoogleMap.addCircle; shownOn is the map's list of circles. */
    public Circle(String id, CircleOptions options, Collection<Circle> shownOn) {
        this.id = id;
        this.shownOn = shownOn;
        center = options.getCenter();
        radius = options.getRadius();
        strokeWidth = options.getStrokeWidth();
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Circle && ((Circle) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
