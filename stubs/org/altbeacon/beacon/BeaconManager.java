// Stand-in for org.altbeacon.beacon.BeaconManager of the AltBeacon Android Beacon Library (not served by
// the registry; the real one scans with the Bluetooth radio of a device). Consumers bind to it and it
// connects them at once; the beacons the radio would see are handed to reportBeacons(), which passes
// them to the range notifiers of each ranged region and tells the monitor notifiers of region entry/exit.
package org.altbeacon.beacon;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconManager {
    private static BeaconManager instance;

    private final List<BeaconParser> beaconParsers = new CopyOnWriteArrayList<>();
    private final Set<BeaconConsumer> consumers = new CopyOnWriteArraySet<>();
    private final Set<RangeNotifier> rangeNotifiers = new CopyOnWriteArraySet<>();
    private final Set<MonitorNotifier> monitorNotifiers = new CopyOnWriteArraySet<>();
    private final Set<Region> rangedRegions = new CopyOnWriteArraySet<>();
    // monitored regions and whether a beacon of theirs was in sight at the last report
    private final Map<Region, Boolean> monitoredRegions = new HashMap<>();
    // how long the radio listens per scan period (ms); reportBeacons() stands for one period
    private long foregroundScanPeriod = 1100L;

    private BeaconManager() {
        beaconParsers.add(new BeaconParser().setBeaconLayout(BeaconParser.ALTBEACON_LAYOUT));
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    /** The parsers by which the radio decodes advertisements; callers add theirs to this list. */
    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    /**
     * The period is stored but no scan reads it; in AltBeacon it sets how long each foreground
     * scan lasts.
     */
    public void setForegroundScanPeriod(long period) {
        this.foregroundScanPeriod = period;
    }

    /** Binds the consumer to the scanning service, which runs in this process, so it is connected at once. */
    public void bind(BeaconConsumer consumer) {
        if (consumers.add(consumer)) {
            consumer.onBeaconServiceConnect();
        }
    }

    /** Unbinds the consumer; when none is left, scanning stops for all regions. */
    public void unbind(BeaconConsumer consumer) {
        if (consumers.remove(consumer) && consumers.isEmpty()) {
            rangedRegions.clear();
            synchronized (monitoredRegions) {
                monitoredRegions.clear();
            }
        }
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        if (notifier != null) {
            rangeNotifiers.add(notifier);
        }
    }

    public void removeAllRangeNotifiers() {
        rangeNotifiers.clear();
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        if (notifier != null) {
            monitorNotifiers.add(notifier);
        }
    }

    public void removeAllMonitorNotifiers() {
        monitorNotifiers.clear();
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        checkBound();
        rangedRegions.add(region);
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        checkBound();
        synchronized (monitoredRegions) {
            if (!monitoredRegions.containsKey(region)) {
                monitoredRegions.put(region, false);
            }
        }
    }

    private void checkBound() throws RemoteException {
        if (consumers.isEmpty()) {
            throw new RemoteException("The BeaconManager is not bound to the service. Call beaconManager.bind(BeaconConsumer consumer) and wait for a callback to onBeaconServiceConnect()");
        }
    }

    /**
     * What the radio saw in one scan period: the beacons that a parser decodes go to the range notifiers
     * of every ranged region they belong to, and monitored regions whose state changed are reported.
     */
    public void reportBeacons(Collection<Beacon> scanned) {
        if (consumers.isEmpty()) {
            return;
        }
        List<Beacon> decoded = new ArrayList<>();
        for (Beacon beacon : scanned) {
            for (BeaconParser parser : beaconParsers) {
                if (parser.decodes(beacon)) {
                    decoded.add(beacon);
                    break;
                }
            }
        }
        for (Region region : rangedRegions) {
            Collection<Beacon> inRegion = beaconsIn(region, decoded);
            for (RangeNotifier notifier : rangeNotifiers) {
                notifier.didRangeBeaconsInRegion(inRegion, region);
            }
        }
        Map<Region, Boolean> changed = new HashMap<>();
        synchronized (monitoredRegions) {
            for (Map.Entry<Region, Boolean> entry : monitoredRegions.entrySet()) {
                boolean inside = !beaconsIn(entry.getKey(), decoded).isEmpty();
                // A region counts as left at the first report without its beacons, while AltBeacon
                // first waits out its region exit period (10 s by default).
                if (inside != entry.getValue()) {
                    entry.setValue(inside);
                    changed.put(entry.getKey(), inside);
                }
            }
        }
        for (Map.Entry<Region, Boolean> entry : changed.entrySet()) {
            for (MonitorNotifier notifier : monitorNotifiers) {
                if (entry.getValue()) {
                    notifier.didEnterRegion(entry.getKey());
                } else {
                    notifier.didExitRegion(entry.getKey());
                }
                notifier.didDetermineStateForRegion(entry.getValue() ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, entry.getKey());
            }
        }
    }

    private static Collection<Beacon> beaconsIn(Region region, List<Beacon> beacons) {
        Collection<Beacon> result = new ArrayList<>();
        for (Beacon beacon : beacons) {
            if (region.matchesBeacon(beacon)) {
                result.add(beacon);
            }
        }
        return result;
    }
}
