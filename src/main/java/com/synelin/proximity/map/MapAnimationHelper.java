/*
 * Uses Mercator projection math to compute the Google Maps zoom level at which a
 * latitude/longitude box fits a map view of a given pixel size.
 */
package com.synelin.proximity.map;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public class MapAnimationHelper {

    public static double getBoundsZoomLevel(Context context, LatLng northeast, LatLng southwest, int mapWidth, int mapHeight) {
        double WORLD_DIM = (int) (256 * context.getResources().getDisplayMetrics().density);
        double ZOOM_MAX = 21;

        double latFraction = (latRad(northeast.latitude) - latRad(southwest.latitude)) / Math.PI;

        double lngDiff = northeast.longitude - southwest.longitude;
        // A negative span means the box crosses the 180th meridian: a northeast of -170 and a
        // southwest of 170 give -340 + 360 = 20 degrees.
        double lngFraction = ((lngDiff < 0) ? (lngDiff + 360) : lngDiff) / 360;

        double latZoom = zoom(mapHeight, WORLD_DIM, latFraction);
        double lngZoom = zoom(mapWidth, WORLD_DIM, lngFraction);

        // The smaller zoom makes both spans fit; a zero span yields infinity, so the cap of 21
        // applies.
        return Math.min(Math.min(latZoom, lngZoom), ZOOM_MAX);
    }

    private static double latRad(double lat) {
        double sin = Math.sin(lat * Math.PI / 180);
        double radX2 = Math.log((1 + sin) / (1 - sin)) / 2;
        return Math.max(Math.min(radX2, Math.PI), -Math.PI) / 2;
    }

    private static double zoom(double mapPx, double worldPx, double fraction) {
        double LN2 = 0.693147180559945309417;
        // Base-2 log of how many world widths fit the view: a 1024 px map, a 512 px world and a
        // fraction of 0.5 give log2(4) = 2.
        return Math.log(mapPx / worldPx / fraction) / LN2;
    }
}
