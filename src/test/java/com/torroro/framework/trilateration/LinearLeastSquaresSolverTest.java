/*
 * Checks that LinearLeastSquaresSolver, built from the library's TrilaterationFunction with beacon
 * positions and their distances to a known point, recovers that point in the plane. With three
 * exact distances it must match to within 1e-9, and with five distances that carry small errors it
 * must come within 0.5. These are plain JUnit tests with no Android runtime.
 */
package com.torroro.framework.trilateration;

import static org.junit.Assert.assertEquals;

import com.lemmingapex.trilateration.TrilaterationFunction;

import org.junit.Test;

public class LinearLeastSquaresSolverTest {

    /**
     * Euclidean distance in the plane; Math.hypot avoids overflow when squaring large differences.
     */
    private static double distance(double[] a, double[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    @Test
    public void findsTheKnownPositionFromThreeDistances() {
        double[] position = {3, 4};
        double[][] beacons = {{0, 0}, {10, 0}, {0, 10}};
        double[] distances = new double[beacons.length];
        // From (3, 4), the distances are 5, √65 ≈ 8.06 to (10, 0), and √45 ≈ 6.71 to (0, 10).
        for (int i = 0; i < beacons.length; i++)
            distances[i] = distance(beacons[i], position);

        double[] found = new LinearLeastSquaresSolver(new TrilaterationFunction(beacons, distances)).solve().toArray();

        assertEquals(3, found[0], 1e-9);
        assertEquals(4, found[1], 1e-9);
    }

    @Test
    public void moreBeaconsWithNoisyDistancesStillLandNearThePosition() {
        double[] position = {12.5, 7.25};
        double[][] beacons = {{0, 0}, {20, 0}, {20, 15}, {0, 15}, {10, 20}};
        // Each distance is off by at most 0.2, and more beacons than unknowns let the
        // least-squares fit spread that error.
        double[] noise = {0.2, -0.15, 0.1, -0.2, 0.05};
        double[] distances = new double[beacons.length];
        for (int i = 0; i < beacons.length; i++)
            distances[i] = distance(beacons[i], position) + noise[i];

        double[] found = new LinearLeastSquaresSolver(new TrilaterationFunction(beacons, distances)).solve().toArray();

        assertEquals(12.5, found[0], 0.5);
        assertEquals(7.25, found[1], 0.5);
    }
}
