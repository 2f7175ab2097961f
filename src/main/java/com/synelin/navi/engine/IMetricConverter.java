/*
 * Converts between planar x/y coordinates and LatLng positions.
 */
package com.synelin.navi.engine;

import com.google.android.gms.maps.model.LatLng;

public interface IMetricConverter {
    LatLng toLatLng(double x, double y);
    double[] fromLatLng(LatLng ll);
}
