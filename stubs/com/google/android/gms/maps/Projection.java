/*
 * Stand-in for Google Play services' com.google.android.gms.maps.Projection (not served here):
 * converts between screen pixels of the map view and geographic positions for one camera position,
 * in the Web Mercator projection the maps use (256 dp world at zoom 0, the camera target at the view's
 * centre, the map turned by the camera bearing; tilt is not drawn by the stand-in).
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    static final double TILE_DP = 256.0;
    private static final double MAX_LATITUDE = 85.05112877980659;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double density;

    Projection(CameraPosition camera, int width, int height, double density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public Point toScreenLocation(LatLng location) {
        double world = worldSize(camera.zoom, density);
        double dx = (mercatorX(location.longitude) - mercatorX(camera.target.longitude)) * world;
        if (dx > world / 2) dx -= world;
        if (dx < -world / 2) dx += world;
        double dy = (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * world;
        double b = Math.toRadians(camera.bearing);
        double sx = dx * Math.cos(b) + dy * Math.sin(b);
        double sy = -dx * Math.sin(b) + dy * Math.cos(b);
        return new Point((int) Math.round(width / 2.0 + sx), (int) Math.round(height / 2.0 + sy));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(camera.zoom, density);
        double sx = point.x - width / 2.0;
        double sy = point.y - height / 2.0;
        double b = Math.toRadians(camera.bearing);
        double dx = sx * Math.cos(b) - sy * Math.sin(b);
        double dy = sx * Math.sin(b) + sy * Math.cos(b);
        double x = mercatorX(camera.target.longitude) + dx / world;
        double y = Math.max(0.0, Math.min(1.0, mercatorY(camera.target.latitude) + dy / world));
        return new LatLng(latitudeOf(y), x * 360.0 - 180.0);
    }

    /** Width of the whole world in pixels at the given zoom. */
    static double worldSize(double zoom, double density) {
        return TILE_DP * density * Math.pow(2.0, zoom);
    }

    /** Longitude as a fraction of the world's width, 0 at 180°W. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }
}
