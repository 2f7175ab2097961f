/*
 * Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (not served here):
 * builds the camera changes the app asks for; newLatLngBounds fits the bounds into the map view (less the
 * padding) with bearing and tilt 0, as the real one does, and needs the view to have been laid out.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike Play services, whose factory methods throw until the maps library is initialized, this
 * stub builds updates at any time; each is worked out only when GoogleMap applies it to the
 * current camera and view size.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, width, height, density) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            double west = bounds.southwest.longitude;
            double east = bounds.northeast.longitude;
            if (east < west) east += 360.0;
            double top = Projection.mercatorY(bounds.northeast.latitude);
            double bottom = Projection.mercatorY(bounds.southwest.latitude);
            double spanX = (east - west) / 360.0;
            double spanY = Math.abs(bottom - top);
            double freeWidth = Math.max(1, width - 2 * padding);
            double freeHeight = Math.max(1, height - 2 * padding);
            double scale = Math.min(freeWidth / (spanX * Projection.TILE_DP * density),
                    freeHeight / (spanY * Projection.TILE_DP * density));
            float zoom = (float) (Math.log(scale) / Math.log(2.0));
            LatLng center = new LatLng(Projection.latitudeOf((top + bottom) / 2.0), (west + east) / 2.0);
            return new CameraPosition(center, zoom, 0, 0);
        });
    }
}
