/*
 * Converts between latitude/longitude in degrees and spherical Mercator metres on a sphere of
 * radius RADIUS. lat2y and lon2x project forward, y2lat and x2lon invert them, and the
 * IMetricConverter methods wrap each pair in (y, x) order.
 */
package com.synelin.navi.map;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.engine.IMetricConverter;

public class SphericalMetricConverter implements IMetricConverter
{
    public static final double RADIUS = 6378137.0;

    static double y2lat(double y)
    {
        return Math.toDegrees(2 * Math.atan(Math.exp(y / RADIUS)) - Math.PI / 2);
    }

    static double x2lon(double x)
    {
        return Math.toDegrees(x / RADIUS);
    }

    public static double lat2y(double a)
    {
        // At latitude 0, tan(PI/4) is 1, so y is 0. Toward ±90 degrees the tangent grows without
        // bound, and so does y.
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(a) / 2)) * RADIUS;
    }

    public static double lon2x(double a)
    {
        return RADIUS * Math.toRadians(a);
    }

    @Override
    public LatLng toLatLng(double y, double x)
    {
        return new LatLng(y2lat(y), x2lon(x));
    }

    @Override
    public double[] fromLatLng(LatLng latLng)
    {
        return new double[]{lat2y(latLng.latitude), lon2x(latLng.longitude)};
    }
}
