// Stand-in for org.altbeacon.beacon.MonitorNotifier of the AltBeacon Android Beacon Library (not
// served by the registry): told when the first beacon of a monitored region is seen and the last is gone.
package org.altbeacon.beacon;

public interface MonitorNotifier {
    int INSIDE = 1;
    int OUTSIDE = 0;

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
