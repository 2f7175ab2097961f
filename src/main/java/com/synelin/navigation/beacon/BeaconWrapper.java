/*
 * Keeps a short, filtered history of distance readings for one physical beacon and derives a
 * smoothed distance from them. Each scan calls update, which computes a distance from the
 * reading's RSSI and Tx power and may reject it as an outlier. Otherwise the reading is appended,
 * and once three readings are held the farthest stored one is evicted first. The mean RSSI of the
 * history then feeds getDistance. isValid and cleanup prune the history by age, and the attached
 * model supplies the level and coordinates.
 */
package com.synelin.navigation.beacon;

import com.synelin.navi.model.BeaconModel;
import com.synelin.navigation.interfaces.ILiveBeacon;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;

public class BeaconWrapper implements ILiveBeacon {
    /**
     * Age in milliseconds past which isValid drops a reading; this is shorter than the 12 s window
     * used by cleanup.
     */
    private static final double beaconLifeTime = 5000;
    private static final double BEACON_TIMEOUT_INTERVAL = 1000 * 12;
    private static final double HISTORY_EXPIRY_INTERVAL = 1000 * 12;

    /**
     * hasEnoughtData needs at least this many readings in the history.
     */
    private static final int MINIMUM_DATA_COUNT_NEEDED = 2;

    BeaconModel model;
    Beacon beacon;
    Long lastSeen;
    String id;

    /**
     * Most recent reading that passed accessableBeacon, set even when cleanupRes refuses to add it
     * to the history.
     */
    DistanceAndTimestamp lastDistance;
    /**
     * Mean RSSI over distanceHistory, or null when the history was empty at the last recompute; it
     * is only recomputed inside update.
     */
    Double averageRssi;


    /**
     * Tx power of the first reading, used by getDistance; update instead uses each reading's own
     * Tx power.
     */
    final int txPower;
    List<DistanceAndTimestamp> distanceHistory = new ArrayList<DistanceAndTimestamp>();

    @Override
    public String toString() {
        return "BeaconWrapper{" +
                "model=" + model +
                ", beacon=" + beacon +
                ", lastSeen=" + lastSeen +
                ", id='" + id + '\'' +
                ", lastDistance=" + lastDistance +
                ", averageRssi=" + averageRssi +
                ", txPower=" + txPower +
                ", distanceHistory=" + distanceHistory +
                '}';
    }

    /**
     * txPower is final, so it must be set here. The first update is always accepted because the
     * history starts empty.
     */
    public BeaconWrapper(Beacon b, BeaconModel model) {
        this.model = model;

        this.txPower = b.getTxPower();
        update(b);
    }

    /**
     * The returned id is the key Beacons uses for its wrapper map.
     */
    public static String getKontaktBeaconIdFromBeaconData(Beacon beacon) {
        if (beacon.getServiceUuid() == -100) // Mac Address
        {
            return beacon.getBluetoothAddress();
        }
        else
        {
            Identifier id = beacon.getIdentifier(3); // fourth identifier holds the beacon id as ASCII bytes
            // Decodes the identifier's raw bytes as US-ASCII characters.
            String beaconId = new String(id.toByteArray(),StandardCharsets.US_ASCII);

            return beaconId;
        }
    }
    /**
     * Equals 10^((txPower - rssi) / 20). For example, txPower -59 and rssi -79 give sqrt(10^2) =
     * 10, and rssi equal to txPower gives 1; every further 20 dB drop multiplies the result by 10.
     */
    public static double calcDistanceFromRssi(double rssi, int txPower)
    {
        return 1.0 * Math.sqrt(Math.pow(10,((double)txPower - rssi) / 10.0));
    }

    /**
     * The 50 cap applies only once three readings are stored, so the first readings are never
     * rejected for range.
     */
    public Boolean accessableBeacon(double calculatedDistance){
        if (distanceHistory.size() < 3)
            return  true;

        if (calculatedDistance > 50)
            return false;

        return  true;
    }
    /**
     * A reading rejected by accessableBeacon leaves lastSeen, lastDistance, the history and the
     * average untouched. The id is fixed from the first reading and never changes afterwards.
     */
    public void update(Beacon newBeacon)
    {
        long now = System.currentTimeMillis();

        if (this.id == null)
            this.id = getKontaktBeaconIdFromBeaconData(newBeacon);

        double calculatedDistance = BeaconWrapper.calcDistanceFromRssi(newBeacon.getRssi(), newBeacon.getTxPower());

        if (!accessableBeacon(calculatedDistance))
            return;

        // Only the first accepted Beacon object is kept, and getRssi reads from it.
        if (this.beacon == null)
        {
            this.beacon = newBeacon;
        }

        this.lastSeen = now;
        this.lastDistance = new DistanceAndTimestamp(calculatedDistance, this.lastSeen, newBeacon.getRssi());
        // A reading refused by cleanupRes still updates lastSeen and lastDistance, but it is not
        // added to the history.
        if(cleanupRes(this.lastDistance))
            distanceHistory.add(this.lastDistance);
        calculateAverageRssi();
    }

    /**
     * With fewer than three entries the reading is always accepted. Otherwise the stored reading
     * with the largest distance is found, taking the first one on ties. A new reading farther than
     * that one is refused; if not, that entry is removed so the caller's add keeps the size at
     * three. For example, history 2, 5, 4 with a new 3 drops the 5 and becomes 2, 4, 3.
     */
    Boolean cleanupRes(DistanceAndTimestamp _lastDistance){
        if (distanceHistory.size() < 3)
            return true;
        List<DistanceAndTimestamp> history = new ArrayList<>();
        history.addAll(distanceHistory);
        double maxDistance = 0;
        int maxIndex = -1;
        int index = 0;
        for (DistanceAndTimestamp distanceAndTimestamp:history
             ) {
            if (distanceAndTimestamp.distance > maxDistance){
                maxDistance = distanceAndTimestamp.distance;
                maxIndex = index;
            }
            index++;
        }
        if(maxIndex != -1){
            if(_lastDistance.distance > history.get(maxIndex).distance)
                return false;
            else
                distanceHistory.remove(maxIndex);

        }
        return  true;
    }
    /**
     * Drops readings older than 12 s. The list is swapped for a new one only when something was
     * dropped, so a list obtained earlier from getHistory stops tracking the history after that.
     */
    void cleanup() {
        long now = System.currentTimeMillis();
        List<DistanceAndTimestamp> cleanedUpHistory = new ArrayList<>();
        for (DistanceAndTimestamp dt : distanceHistory) {
            if (now - dt.timestamp  > BEACON_TIMEOUT_INTERVAL) {
                continue;
            }

            cleanedUpHistory.add(dt);
        }

        if (cleanedUpHistory.size() != distanceHistory.size()) {
            this.distanceHistory = cleanedUpHistory;
        }
    }

    @Override
    public double getRssi() {
        return this.beacon.getRssi();
    }

    @Override
    public String getLevelId() {
        return model != null ? model.level : null;
    }

    @Override
    public double getLat() {
        return model != null ? model.getLat() : 0.0;
    }

    @Override
    public double getLng() {
        return model != null ? model.getLng() : 0.0;
    }

    /**
     * Uses the averaged RSSI with the first reading's txPower rather than the latest reading.
     */
    @Override
    public Double getDistance() {
        if (this.averageRssi != null) {
            return calcDistanceFromRssi(this.averageRssi, this.txPower);
        }

        return null;
    }

    @Override
    public String getId() {
        return id;
    }

    public BeaconModel getModel() {
        return model;
    }

    public Beacon getBeacon()
    {
        return beacon;
    }

    /**
     * Immutable record of one reading; timestamp is System.currentTimeMillis() at the time of
     * update.
     */
    public static class DistanceAndTimestamp {
        public final double distance;
        public final long timestamp;
        public final int rssi;

        public DistanceAndTimestamp(double distance, long timestamp, int rssi) {
            this.distance = distance;
            this.timestamp = timestamp;
            this.rssi = rssi;
        }

        @Override
        public String toString() {
            return "DistanceAndTimestamp{" +
                    "distance=" + distance +
                    ", timestamp=" + timestamp +
                    ", rssi=" + rssi +
                    '}';
        }
    }

    /**
     * Returns the history as is, so the average covers every stored reading.
     */
    private List<DistanceAndTimestamp> manageBeaconHistory(List<DistanceAndTimestamp> beaconHistory){
        return beaconHistory;
    }
    /**
     * For example, stored readings of -70, -80 and -75 give an average of -75.
     */
    private void calculateAverageRssi() {
        double rssi = 0;
        double count = 0;

        for (DistanceAndTimestamp value : manageBeaconHistory(distanceHistory)) {
            rssi += (double)value.rssi;
            count += 1.0;
        }

        if (count > 0)  {
            averageRssi = rssi/count;
        }
        else {
            averageRssi = null;
        }
    }

    /**
     * Returns false when no model is attached, because the getters then yield 0.0.
     */
    @Override
    public boolean hasValidLocation() {
        return getLng() != 0.0 && getLat() != 0.0;
    }

    public boolean hasEnoughtData() {
        return distanceHistory.size() >= MINIMUM_DATA_COUNT_NEEDED;
    }

    boolean isExpired() {
        return false;
    }

    /**
     * Keeps only readings younger than 5000 ms and edits the list in place. A reading stamped 6000
     * ms ago is dropped, while one from 4000 ms ago is kept. Beacons.cleanup discards the whole
     * wrapper when this returns false.
     */
    public boolean isValid() {
        long now = System.currentTimeMillis();
        List<DistanceAndTimestamp> newBeaconHistory = new ArrayList<>();
        for (DistanceAndTimestamp history : distanceHistory) {
            if (history.timestamp + beaconLifeTime > now){
                newBeaconHistory.add(history);
            }
        }

        distanceHistory.clear();
        distanceHistory.addAll(newBeaconHistory);

        return distanceHistory.size() != 0;
    }

    /**
     * Returns the internal list, not a copy: isValid edits it in place, while cleanup may replace
     * it.
     */
    public List<DistanceAndTimestamp> getHistory() {
        return this.distanceHistory;
    }
}
