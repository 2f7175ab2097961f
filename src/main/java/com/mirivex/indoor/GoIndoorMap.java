/*
 * Collects distance readings per beacon, keyed by beacon identifier, and reports the beacons with
 * the smallest average. Each add folds one reading into a BeaconResult holding a running sum and
 * count. getAccuracy divides the sum by the count, and getClosestBeacons sorts those averages to
 * pick the nearest group.
 */
package com.mirivex.indoor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class GoIndoorMap {

    private ConcurrentHashMap<String, BeaconResult> hashMap;

    static class BeaconResult implements Comparable<BeaconResult> {
        public Beacon beacon;
        private double accuracy;
        public int count;

        BeaconResult(Beacon beacon, double accuracy) {
            this.beacon = beacon;
            this.accuracy = accuracy;
            this.count = 1;
        }

        /**
         * Folds in one more reading: readings 2.0 then 4.0 leave sum 6.0 and count 2, so
         * getAccuracy returns 3.0.
         */
        public void add(double accuracy) {
            this.accuracy += accuracy;
            this.count += 1;
        }

        public double getAccuracy() {
            return this.accuracy / count;
        }

        /**
         * Averages are scaled by 100 and truncated to int, so averages within 0.01 of each other
         * compare as equal: 1.234 against 1.238 gives (int)(-0.4) = 0.
         */
        @Override
        public int compareTo(BeaconResult object) {
            return (int) (this.getAccuracy()*100 - object.getAccuracy()*100);
        }
    }

    public GoIndoorMap() {
        hashMap = new ConcurrentHashMap<>();
    }

    public void add(Beacon beacon, double accuracy) {
        if (hashMap.containsKey(beacon.getIdentifier())) {
            hashMap.get(beacon.getIdentifier()).add(accuracy);
        } else {
            hashMap.put(beacon.getIdentifier(), new BeaconResult(beacon, accuracy));
        }
    }

    public void remove(String identifier) {
        hashMap.remove(identifier);
    }

    public Beacon getBeacon(String identifier) {
        return hashMap.containsKey(identifier) ? hashMap.get(identifier).beacon : null;
    }

    /**
     * Unknown identifiers yield 0 rather than an error.
     */
    public double getAccuracy(String identifier) {
        return hashMap.containsKey(identifier) ? hashMap.get(identifier).getAccuracy() : 0d;
    }

    public Set<String> keySet() {
        // Called through AbstractMap to get a plain Set rather than ConcurrentHashMap's KeySetView
        return ((AbstractMap<String, BeaconResult>) hashMap).keySet();
    }

    /**
     * Callers must check isEmpty first, because with no entries value[0] throws
     * ArrayIndexOutOfBoundsException. After the ascending sort, the first entry has the smallest
     * average. Later entries are added only while their average exactly equals the one before.
     */
    public ArrayList<Beacon> getClosestBeacons() {
        Collection<BeaconResult> values = hashMap.values();
        BeaconResult[] value = values.toArray(new BeaconResult[values.size()]);
        Arrays.sort(value);

        ArrayList<Beacon> closests = new ArrayList<>();
        closests.add(value[0].beacon);

        for (int i = 1; i < value.length; i++) {
            // If next item has different accuracy -> stop
            if (value[i].getAccuracy() != value[i-1].getAccuracy()) break;

            closests.add(value[i].beacon);
        }

        return closests;
    }

    public boolean isEmpty() {
        return hashMap.isEmpty();
    }

    public void clear() {
        hashMap.clear();
    }
}
