/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.GroundOverlay (not served here):
 * an image on the ground of a stand-in GoogleMap; keeps where and how it lies and leaves the map on remove().
 * Placed over bounds, its position is the bounds' centre and its width the east-west extent in metres
 * along the centre's latitude.
 */
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {

    private static final double EARTH_RADIUS = 6371009.0;

    private final String id;
    private final Collection<GroundOverlay> shownOn;
    private final BitmapDescriptor image;
    private final LatLng position;
    private final float width;
    private final LatLngBounds bounds;
    private final float bearing;
    private final float zIndex;
    private final float transparency;

    /** Made by GoogleMap.addGroundOverlay; shownOn is the map's list of ground overlays. */
    public GroundOverlay(String id, GroundOverlayOptions options, Collection<GroundOverlay> shownOn) {
        this.id = id;
        this.shownOn = shownOn;
        image = options.getImage();
        bounds = options.getBounds();
        if (bounds != null) {
            position = bounds.getCenter();
            double east = bounds.northeast.longitude < bounds.southwest.longitude
                    ? bounds.northeast.longitude + 360.0 : bounds.northeast.longitude;
            width = (float) (EARTH_RADIUS * Math.toRadians(east - bounds.southwest.longitude)
                    * Math.cos(Math.toRadians(position.latitude)));
        } else {
            position = options.getLocation();
            width = options.getWidth();
        }
        bearing = options.getBearing();
        zIndex = options.getZIndex();
        transparency = options.getTransparency();
    }

    public String getId() {
        return id;
    }

    public void remove() {
        shownOn.remove(this);
    }

    /** Stand-in read-back: the overlay's image. */
    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    /** The bounds it was placed over, or null when placed by position and width. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getBearing() {
        return bearing;
    }

    public float getZIndex() {
        return zIndex;
    }

    public float getTransparency() {
        return transparency;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GroundOverlay && ((GroundOverlay) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
