/*
 * Turns beacons with known positions and measured distances into a LatLng position. Beacon
 * coordinates go through the IMetricConverter into a metric plane, a linear or non-linear
 * least-squares trilateration solver finds the point, and the converter maps it back. Call
 * create(), then setMetricConverter(), then calculateLocation(); without a converter it throws
 * IllegalStateException.
 */
package com.synelin.navi.engine;

import com.google.android.gms.maps.model.LatLng;
import com.torroro.framework.trilateration.LinearLeastSquaresSolver;
import com.lemmingapex.trilateration.NonLinearLeastSquaresSolver;
import com.lemmingapex.trilateration.TrilaterationFunction;
import com.synelin.navigation.interfaces.ILiveBeacon;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;
import org.apache.commons.math3.linear.RealVector;

/**
 * The triliteration centre
 */
public class Triliterator {


    //////////////////////////////////////
    // constants

    public static final int METHOD_DEFAULT= 1;
    public static final int METHOD_LLS    = 2;
    public static final int METHOD_NLLS   = 3;

    //////////////////////////////////////


    /**
     * The metric converter.
     */
    private IMetricConverter mMetricConverter;

    private Triliterator() {
        // use create()
    }

    public static Triliterator create () {
        return new Triliterator();
    }

    public Triliterator setMetricConverter(IMetricConverter conv) {
        mMetricConverter = conv;
        return this;
    }

    // method switcher
    public LatLng calculateLocation (int method, Collection<? extends ILiveBeacon> beacons) {

        if(mMetricConverter == null) {
            throw new IllegalStateException("Converter: metricConverter must be set.");
        }

        // convert to metric coordinates
        double[] distance1 = new double[beacons.size()];
        // Both arrays are sized for every beacon, but only the first viableIdx rows are filled.
        // For example, 5 beacons with 2 lacking a valid location give viableIdx 3, and
        // Arrays.copyOf trims both arrays to 3 rows so the solver never sees the unused zero rows.
        double[][] beaconPos = new double[beacons.size()][2];
        int viableIdx = 0;
        for (ILiveBeacon  b : beacons) {
            if (!b.hasValidLocation()) {
                continue;
            }

            // distance in meters
            double beacon_distance_1 = b.getDistance();

            // calculate
            LatLng dist1Xy = new LatLng(b.getLat(), b.getLng());

            // The converter returns a two-element metric pair; index 0 is used as x and index 1 as
            // y, matching what toLatLng expects back.
            double[] latLngUnnormal = mMetricConverter.fromLatLng(dist1Xy);
            beaconPos[viableIdx][0]  = latLngUnnormal[0];
            beaconPos[viableIdx][1] = latLngUnnormal[1];

            // set the distance
            distance1[viableIdx] = beacon_distance_1;

            ++viableIdx;
        }

        // With fewer than two located beacons there is no position, and null is returned instead
        // of calling the solver.
        if (viableIdx < 2) {
            return null;
        }

        // calculate
        Position actualPos = trilaterate(method, Arrays.copyOf(beaconPos, viableIdx),
                Arrays.copyOf(distance1, viableIdx));

        return mMetricConverter.toLatLng(actualPos.x, actualPos.y);
    }

    /**
     * Solves the position from the beacon positions and distances.
     * METHOD_NLLS uses the non-linear solver, any other method the linear one.
     */
    private Position trilaterate(int method, double[][] beaconPos, double[] distance1) {

        TrilaterationFunction trilaterationFunction = new TrilaterationFunction(beaconPos, distance1);

        switch (method) {

            ///////////////////////////////////////////////////
            // Linear Least Squares Solver
            ///////////////////////////////////////////////////

            case METHOD_DEFAULT:
            // METHOD_DEFAULT, METHOD_LLS and any unknown value all take the linear solver. Java
            // matches case labels by value, not order, so METHOD_NLLS still reaches its own case
            // even though default is written before it.
            case METHOD_LLS:
            default: {

                LinearLeastSquaresSolver lineApprox =
                        new LinearLeastSquaresSolver(trilaterationFunction);

                double[] lineCentroid = lineApprox.solve().toArray();
                return new Position(lineCentroid[0], lineCentroid[1]);
            }

            ///////////////////////////////////////////////////
            // NonLinear Least Squares Solver
            ///////////////////////////////////////////////////

            case METHOD_NLLS: {

                // The Levenberg-Marquardt optimizer iteratively refines the point that minimises
                // the squared distance errors; only the first two coordinates of the optimum are
                // used.
                NonLinearLeastSquaresSolver solver = new NonLinearLeastSquaresSolver(
                        trilaterationFunction, new LevenbergMarquardtOptimizer());
                LeastSquaresOptimizer.Optimum optimum = solver.solve();

                // get the solution
                RealVector centroid = optimum.getPoint();
                double[] dd = centroid.toArray();
                return new Position(dd[0], dd[1]);
            }
        }
    }

    /**
     * Holds a solved point in the converter's metric coordinates until it is turned back into a
     * LatLng.
     */
    private class Position {
        double x;
        double y;
        public Position(double x, double y) {
            this.x = x;
            this.y = y;
        }
    }
}
