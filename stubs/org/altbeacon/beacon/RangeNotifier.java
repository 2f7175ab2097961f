// Stand-in for org.altbeacon.beacon.RangeNotifier of the AltBeacon Android Beacon Library (not served
// by the registry): told the beacons seen in a ranged region on each scan.
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
