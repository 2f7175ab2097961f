/*
 * Holds one wrapper per beacon known to the model data, keyed by beacon id, and refreshes them
 * from each scan batch. update first drops wrappers whose readings have all aged out. It then
 * filters each scanned beacon by a configured RSSI floor and either updates the matching wrapper
 * or creates one, but only when the model data knows the id. Finally it rebuilds the live list
 * that getList and getCount expose. Wrappers sit in a LinkedHashMap, so the live list follows
 * first-seen order.
 */
package com.synelin.navigation.beacon;

import android.content.Context;
import android.util.Log;

import com.synelin.navi.model.BeaconModel;
import com.synelin.navigation.interfaces.IBeaconModelData;
import com.synelin.navigation.interfaces.ILiveBeacon;
import com.synelin.proximity.manager.ConfigManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Beacon;

public class Beacons {

    public static final String TAG = Beacons.class.getSimpleName();
    private Context context;
    /**
     * Keyed by the id from getKontaktBeaconIdFromBeaconData, in insertion order.
     */
    private Map<String, BeaconWrapper> beacons;
    /**
     * Holds all stored wrappers, rebuilt by updateLive after each update.
     */
    private List<BeaconWrapper> live;
    private IBeaconModelData modelData;

    public Beacons(Context context, IBeaconModelData modelData) {
        this.context = context;
        this.beacons = new LinkedHashMap<>();
        this.live = new ArrayList<>();
        this.modelData = modelData;

    }

    /**
     * Returns the live list itself, so callers see it cleared and refilled by later updates.
     */
    public Collection<? extends ILiveBeacon> getList() {
        return live;
    }

    public int getCount() {
        return live.size();
    }

    /**
     * Logs one raw reading's distance and RSSI, not the wrapper's averaged values.
     */
    private void beaconDebugPrint(String beaconEvent, Beacon b)
    {
        StringBuffer bf = new StringBuffer();

        bf.append("beacon-update")
                .append("(" + beaconEvent + ": ")
                .append("dist: ").append(BeaconWrapper.calcDistanceFromRssi(b.getRssi(), b.getTxPower()))
                .append(", rssi: ").append(b.getRssi())
                .append(")");

        Log.d(TAG, bf.toString());

    }

    public BeaconWrapper getBeaconById(String id) {
        return beacons.get(id);
    }

    /**
     * Puts the strongest signal first, so -60 precedes -75; equal RSSI compares as 0. It reads
     * each wrapper's stored Beacon RSSI.
     */
    private final Comparator<BeaconWrapper> rssiDistance = new Comparator<BeaconWrapper>() {
        @Override
        public int compare(BeaconWrapper lhs, BeaconWrapper rhs) {
            if (lhs.getRssi() < rhs.getRssi()) {
                return 1;
            }
            else if (lhs.getRssi() > rhs.getRssi()) {
                return -1;
            }

            return 0;
        }
    };

    /**
     * Sorts a copy so the map's own order is untouched. It calls getModel().getPlaceId(), which
     * relies on every wrapper having a model; update only creates wrappers when one exists.
     */
    private List<BeaconWrapper> beaconsByRssi() {
        List<BeaconWrapper> copy = new ArrayList<>();
        for (BeaconWrapper value : this.beacons.values()) {
            copy.add(value);
        }
        Collections.sort(copy, rssiDistance);


        // debugging
        StringBuffer sb = new StringBuffer();
        sb.append("beacons by rssi distance: ");
        for (BeaconWrapper bw : copy) {
            sb.append("(")
                    .append(bw.getId())
                    .append("-")
                    .append(bw.getModel().getPlaceId())
                    .append(": ")
                    .append(bw.getRssi())
                    .append(")");
        }

        return copy;
    }

    public void update(Collection<Beacon> beacons) {
        // Cleanup runs first, so a beacon whose readings have expired is removed and, if it
        // appears again in this batch, recreated with a fresh history.
        this.cleanup();
        for (Beacon b : beacons)
        {
            // ignore beacons weaker than the configured threshold
            int rssiMinimumValue = Integer.parseInt(ConfigManager.getInstance().getConfig(this.context).xoMapConfig.config_storedRSSI_max_android);

            String beaconId = BeaconWrapper.getKontaktBeaconIdFromBeaconData(b);
            // The comparison is strict, so a reading exactly at the threshold is kept. The
            // threshold is re-read and parsed from config for every beacon, and a non-numeric
            // value makes Integer.parseInt throw.
            if (b.getRssi() < rssiMinimumValue )
                continue;

            if (this.beacons.containsKey(beaconId))
            {
                this.beacons.get(beaconId).update(b);
            }
            else
            {
                BeaconModel modelData = null;
                // Beacons unknown to the model data get no wrapper, so they are looked up again on
                // every later scan.
                if (this.modelData.hasDataForBeacon(beaconId)) {
                    modelData = this.modelData.getDataForBeacon(beaconId);
                }else {
                    modelData = null;
                }

                // we are only interested in beacons from our registered database..
                if (modelData != null) {
                    // The constructor records this reading as the first history entry.
                    BeaconWrapper bw = new BeaconWrapper(b, modelData);
                    this.beacons.put(beaconId, bw);
                }
            }
        }

        this.updateLive();

        beaconsByRssi();
    }


    public void removeAll() {
        this.beacons.clear();
        this.live.clear();
    }

    /**
     * Copies references only, so both instances then share the same wrapper objects, and updates
     * through one show in the other.
     */
    public void addItems(Beacons existing) {
        this.removeAll();
        this.beacons.putAll(existing.beacons);
        for (BeaconWrapper wrapper : existing.live) {
            this.live.add(wrapper);
        }
    }

    /**
     * Adds every stored wrapper without filtering; expired wrappers have already been removed by
     * cleanup.
     */
    void updateLive() {
        this.live.clear();
        for (BeaconWrapper value : this.beacons.values()) {

            try {
                    this.live.add(value);
            }
            catch(Exception ex) { Log.d("lol","RssiLimitEx: " +ex.getMessage());}
        }
    }

    /**
     * Removing through the values iterator deletes the map entry as well. Calling isValid also
     * prunes each surviving wrapper's history to its last 5 s of readings.
     */
    void cleanup() {
        Iterator<BeaconWrapper> walker = this.beacons.values().iterator();

        while (walker.hasNext()) {
            BeaconWrapper wrapper = walker.next();
            if (wrapper.isValid() == false) {
                walker.remove();
            }
        }
    }


}
