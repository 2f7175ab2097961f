package com.synelin.navi.utils;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.torroro.framework.trilateration.LinearLeastSquaresSolver;
import com.lemmingapex.trilateration.NonLinearLeastSquaresSolver;
import com.lemmingapex.trilateration.TrilaterationFunction;

import java.util.List;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;

/**
 * Converts geographic positions to metric coordinates, solves the position there, then converts
 * the result back to latitude and longitude.
 */
public class MapTriliterator
{
    /**
     * Only METHOD_NLLS selects the non-linear solver; METHOD_NORMAL, METHOD_LLS and any other
     * value all use the linear solver.
     */
    public static final int METHOD_NORMAL = 1;

    public static final int METHOD_LLS = 2; // Linear least square.

    public static final int METHOD_NLLS = 3; // Non-Linear least square.

    private GoogleMap mMap;
    private MapCoordinateConverter mCC;

    private MapTriliterator(GoogleMap map)
    {
        this.mMap = map;
        this.mCC = MapCoordinateConverter.create(mMap);
    }

    /**
     * Make new MapTriliterator.
     *
     * @param map Map to use for converting coordinate.
     * @return the new instance.
     */
    public static MapTriliterator create(GoogleMap map)
    {
        return new MapTriliterator(map);
    }

    /**
     * Calculate its location on map with the given user location and distance data.
     *
     * @param method        Method to be used, one of the METHOD_* constants.
     * @param allLocations  List containing all locations of users.
     * @param allDistances  double[] array containing Measured distance of the given user location
     *                      positions of all users.
     * @return Location on map calculated.
     */
    public LatLng calculateGeoLocation(final int method, List<MapCoordinateConverter.GeoLocation> allLocations, double[] allDistances) {
        // Each distance pairs with the location at the same index, so both inputs must keep the
        // same order.
        List<MapCoordinateConverter.MetricLocation> metricLocations = mCC.toMetricCoordinates(allLocations);
        Point calculated = trilaterate(method, mCC.toMetriclocationArray(metricLocations), allDistances);
        // The solved point is rounded to whole metric units before converting back.
        return mCC.toGeoCoordinate(new MapCoordinateConverter.MetricLocation(calculated)).getLatLng();
    }

    /**
     * Calculate its location on map with the given user location and distance data.
     *
     * @param method        Method to be used, one of the METHOD_* constants.
     * @param allLocations  double[][] array containing all metric locations of users.
     * @param allDistances  double[] array containing Measured distance of the given user location
     *                      positions of all users.
     * @return Location on map calculated.
     */
    private Point trilaterate(final int method, double[][] allLocations, double[] allDistances) {
        Point guess = new Point();
        TrilaterationFunction function = new TrilaterationFunction(allLocations, allDistances);
        if (method == METHOD_NLLS) {
            LeastSquaresOptimizer.Optimum optimal =
                    new NonLinearLeastSquaresSolver(function, new LevenbergMarquardtOptimizer()).solve();
            double[] centroid = optimal.getPoint().toArray();
            // Math.round rounds halves upward, so 12.5 gives 13 and -12.5 gives -12; a NaN
            // coordinate becomes 0.
            guess = new Point(Double.valueOf(Math.round(centroid[0])).intValue(), Double.valueOf(Math.round(centroid[1])).intValue());
        } else {
            // Only the first two solved coordinates are kept; any further dimension is dropped.
            double[] centroid = new LinearLeastSquaresSolver(function).solve().toArray();
            guess = new Point(Double.valueOf(Math.round(centroid[0])).intValue(), Double.valueOf(Math.round(centroid[1])).intValue());
        }
        return guess;
    }

}
