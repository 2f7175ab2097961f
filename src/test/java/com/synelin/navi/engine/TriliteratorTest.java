/*
 * Checks Triliterator positions against synthetic beacons whose reported distance is the exact
 * planar distance to a known user point, measured in SphericalMetricConverter coordinates. Both
 * the LLS and NLLS methods must recover the user to within 1e-6 degrees from four placed beacons.
 * Beacons reporting no valid location must be skipped, and a single placed beacon must give null.
 */
package com.synelin.navi.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.android.gms.maps.model.LatLng;
import com.synelin.navi.map.SphericalMetricConverter;
import com.synelin.navigation.interfaces.ILiveBeacon;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TriliteratorTest {

    private static final SphericalMetricConverter CONVERTER = new SphericalMetricConverter();

    /** A beacon at a position, heard at its true distance from the user. */
    private static ILiveBeacon beacon(final double lat, final double lng, LatLng user) {
        // Using the same converter the triliterator is given keeps the distances consistent with
        // the coordinates it solves in.
        double[] b = CONVERTER.fromLatLng(new LatLng(lat, lng));
        double[] u = CONVERTER.fromLatLng(user);
        final double distance = Math.hypot(b[0] - u[0], b[1] - u[1]);
        return new ILiveBeacon() {
            public boolean hasValidLocation() { return true; }
            // Building the id from the coordinates gives each beacon a distinct id.
            public String getId() { return lat + "/" + lng; }
            public double getLat() { return lat; }
            public double getLng() { return lng; }
            public String getLevelId() { return "level-0"; }
            public Double getDistance() { return distance; }
            public double getRssi() { return -70; }
        };
    }

    @Test
    public void placesTheUserFromBeaconDistances() {
        LatLng user = new LatLng(48.13712, 11.57514);
        List<ILiveBeacon> beacons = new ArrayList<>();
        beacons.add(beacon(48.1370, 11.5750, user));
        beacons.add(beacon(48.1372, 11.5750, user));
        beacons.add(beacon(48.1372, 11.5753, user));
        // Four beacons at the corners of a small rectangle around the user.
        beacons.add(beacon(48.1370, 11.5753, user));

        Triliterator triliterator = Triliterator.create().setMetricConverter(CONVERTER);
        // The same configured instance is reused for both methods, so each method has to give the
        // same exact answer.
        for (int method : new int[]{Triliterator.METHOD_LLS, Triliterator.METHOD_NLLS}) {
            LatLng found = triliterator.calculateLocation(method, beacons);
            assertEquals(user.latitude, found.latitude, 1e-6);
            assertEquals(user.longitude, found.longitude, 1e-6);
        }
    }

    /** A beacon the map doesn't place (no position), heard close by. */
    private static final ILiveBeacon UNPLACED = new ILiveBeacon() {
        // Its zero distance at coordinates (0, 0) would drag any solution far from the user, so an
        // exact match below shows it was skipped.
        public boolean hasValidLocation() { return false; }
        public String getId() { return "unplaced"; }
        public double getLat() { return 0; }
        public double getLng() { return 0; }
        public String getLevelId() { return "level-0"; }
        public Double getDistance() { return 0.0; }
        public double getRssi() { return -50; }
    };

    @Test
    public void beaconsWithoutAPositionAreLeftOut() {
        LatLng user = new LatLng(48.13712, 11.57514);
        List<ILiveBeacon> beacons = new ArrayList<>();
        beacons.add(beacon(48.1370, 11.5750, user));
        beacons.add(beacon(48.1372, 11.5750, user));
        beacons.add(beacon(48.1372, 11.5753, user));
        beacons.add(UNPLACED);

        Triliterator triliterator = Triliterator.create().setMetricConverter(CONVERTER);
        // Three placed beacons plus UNPLACED are enough for NLLS to place the user exactly.
        LatLng found = triliterator.calculateLocation(Triliterator.METHOD_NLLS, beacons);
        assertEquals(user.latitude, found.latitude, 1e-6);
        // subList(2, 4) then holds only the third placed beacon and UNPLACED, which must give
        // null.
        assertEquals(user.longitude, found.longitude, 1e-6);

        // one placed beacon is too few for a position
        assertNull(triliterator.calculateLocation(Triliterator.METHOD_NLLS, beacons.subList(2, 4)));
    }
}
