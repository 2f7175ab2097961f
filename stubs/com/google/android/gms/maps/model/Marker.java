/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker (not served here):
 * a marker on a stand-in GoogleMap; keeps what is set on it and leaves the map on remove().
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final String id;
    private final Collection<Marker> shownOn;
    private LatLng position;
    /**
     * The title is fixed at creation in this stub; the library's Marker also has setTitle.
     */
    private final String title;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float zIndex;
    /**
     * Alpha, visibility and draggability start at these values rather than coming from the
     * options, since this stub's MarkerOptions has no alpha, visible or draggable settings.
     */
    private float alpha = 1.0f;
    private boolean visible = true;
    private boolean draggable;
    private Object tag;

    /** Made by GoogleMap.addMarker; shownOn is the map's list of markers. */
    public Marker(String id, MarkerOptions options, Collection<Marker> shownOn) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position in MarkerOptions");
        this.id = id;
        this.shownOn = shownOn;
        position = options.getPosition();
        title = options.getTitle();
        icon = options.getIcon();
        anchorU = options.getAnchorU();
        anchorV = options.getAnchorV();
        zIndex = options.getZIndex();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        shownOn.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Stand-in read-back: the marker's image. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
