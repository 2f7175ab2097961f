/*
 * Converts between geographic coordinates and screen pixels through the map's current projection,
 * so results follow the camera's position at the moment of the call. Failures are logged and
 * replaced by fallback values instead of being thrown.
 */
package com.synelin.navi.map;

import android.app.Activity;
import android.graphics.Point;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.engine.IMetricConverter;

public class GoogleMapsMetricConverter implements IMetricConverter {

    private static final String TAG = GoogleMapsMetricConverter.class.getSimpleName();
    private GoogleMap mMap;
    private Activity mActivity;

    private GoogleMapsMetricConverter(GoogleMap map, Activity activity) {
        this.mMap = map;
        this.mActivity = activity;
    }

    public static GoogleMapsMetricConverter create(GoogleMap map, Activity activity) {
        return new GoogleMapsMetricConverter(map, activity);
    }

    @Override
    public LatLng toLatLng (double x, double y) {
        try {
            Projection projection = mMap.getProjection();
            // Rounded because Point holds integers; for example, (10.5, 3.4) becomes (11, 3).
            int xi = Double.valueOf(Math.round(x)).intValue();
            int yi = Double.valueOf(Math.round(y)).intValue();
            return projection.fromScreenLocation(new Point(xi, yi));
        } catch (Exception ex) {
            Log.e(TAG, "toLatLng failed", ex);
            // Any failure returns null, which callers must handle.
            return null;
        }
    }

    @Override
    public double[] fromLatLng(LatLng latLng) {
        try {
            Projection projection = mMap.getProjection();
            Point p = projection.toScreenLocation(latLng);
            return new double[] { p.x, p.y };
        } catch (Exception e) {
            Log.e(TAG, "fromLatLng failed", e);
        }
        // On failure the result is (0,0), which looks the same as the top-left pixel.
        return new double[]{ 0, 0 };
    }

}
