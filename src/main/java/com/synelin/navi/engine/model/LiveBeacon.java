/*
 * Pairs a beacon's id and stored model with its latest scan reading. create builds the instance,
 * and update stores each new reading and stamps the time. isExpired checks that stamp against a
 * three-second window. Level and position come from the model, while signal strength and distance
 * come from the latest reading.
 */
package com.synelin.navi.engine.model;

import com.synelin.navi.model.BeaconModel;
import com.synelin.navigation.interfaces.ILiveBeacon;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;

/**
 * Live beacon holding the latest {@link Beacon} data received for a known
 * beacon model. The data is replaced without synchronization.
 */

public class LiveBeacon implements ILiveBeacon {

    /**
     * Milliseconds. isExpired reports expiry only when more than this has passed, so a beacon
     * updated at 10000 is still live at 13000 and expired at 13001.
     */
    public static final long BEACON_EXIPRY_INTERVAL = 3000;
    private String id;
    private BeaconModel model;

    private List<Double> distanceHistory;

    /**
     * the latest beacon data passed to {@link #update(Beacon)}
     */
    private Beacon data;
    /**
     * Stays -1 until the first update, so a beacon that has never been updated reports expired at
     * once.
     */
    private long lastActive = -1;


    @Override
    public double getRssi() {
        // data is null until update has been called, so getRssi and getDistance need at least one
        // update first.
        return data.getRssi();
    }

    private LiveBeacon(String id, BeaconModel model) {
        this.id = id;
        this.model = model;
    }

    public BeaconModel getModel() {
        return model;
    }

    @Override
    public Double getDistance() {
        return data.getDistance();
    }

    /**
     * static factory method for live beacon instantiation
     */
    public static LiveBeacon create(String id, BeaconModel model) {
        return new LiveBeacon(id, model);
    }

    public LiveBeacon update(Beacon data) {
        this.data = data;
        this.lastActive = System.currentTimeMillis();
        return this;
    }

    @Override
    public String getLevelId() {
        return model.level;
    }



    @Override
    public double getLat() {
        return model.getLat();
    }

    @Override
    public double getLng() {
        return model.getLng();
    }


    public boolean isExpired() {
        long curr = System.currentTimeMillis();
        long diff = curr - lastActive;
        return diff > BEACON_EXIPRY_INTERVAL;
    }

    @Override
    public boolean hasValidLocation() {
        return false;
    }

    @Override
    public String getId() {
        return id;
    }


    public static String getKontaktBeaconIdFromBeaconData(Beacon beacon) {
        // Reads the identifier at index 3, the fourth one, and decodes its raw bytes as US-ASCII
        // characters.
        Identifier identifier = beacon.getIdentifier(3);
        return new String(identifier.toByteArray(), StandardCharsets.US_ASCII);
    }
}
