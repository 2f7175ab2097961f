/*
 * Extends Beacon with a display name, place, description, free-form string properties and a
 * timestamped position accuracy, and tags itself with type ASSET. Jackson builds it through the
 * private no-argument constructor, and other code builds it by copying an existing Beacon's
 * fields. Position updates then overwrite the coordinates and stamp accuracyTime with the current
 * UTC time.
 */
package com.mirivex.indoor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonCreator;

public class Asset extends Beacon {

    public static final String TYPE = "ASSET";

    protected static final String KEY_NAME = "name";
    protected static final String KEY_PLACE = "place";
    protected static final String KEY_DESCRIPTION = "description";
    protected static final String KEY_PROPERTIES = "propertiesList";
    protected static final String KEY_ACCURACY = "accuracy";

    protected String name;
    protected String place;
    protected String description;
    /**
     * Stays -1 until update, updatePosition or setAccuracy supplies a value, so -1 means no
     * accuracy has been recorded yet.
     */
    protected int accuracy = -1;
    protected Map<String, String> properties;
    /**
     * ISO 8601 UTC string with seconds, set only by the two position-update methods; getTimestamp
     * returns the same value.
     */
    protected String accuracyTime;

    @JsonCreator
    private Asset() {
        super();
        this.type = Asset.TYPE;
        properties = new HashMap<>();
    }

    /**
     * Copies each Beacon field one by one rather than keeping the Beacon, then forces type to
     * ASSET and starts with an empty properties map. Name, place, description and accuracyTime
     * stay null and accuracy stays -1.
     */
    public Asset(Beacon beacon) {
        super();
        this.id = beacon.id;
        this.longitude = beacon.longitude;
        this.latitude = beacon.latitude;
        this.major = beacon.major;
        this.minor = beacon.minor;
        this.txPower = beacon.txPower;
        this.uuid = beacon.uuid;
        this.building = beacon.building;
        this.floor = beacon.floor;
        this.floorNumber = beacon.floorNumber;
        this.type = Asset.TYPE;
        this.scanDate = beacon.scanDate;
        this.status = beacon.status;
        this.warningCounter = beacon.warningCounter;
        properties = new HashMap<>();
    }

    /**
     * Same effect as update but takes longitude before latitude, so passing arguments in update's
     * order swaps the coordinates.
     */
    @Deprecated public void updatePosition(double longitude, double latitude, int accuracy) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.accuracyTime = Utils.getIso8601UTCDateStringWithSeconds(new Date());
        this.accuracy = accuracy;
    }

    public void update(double latitude, double longitude, int accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracyTime = Utils.getIso8601UTCDateStringWithSeconds(new Date());
        this.accuracy = accuracy;
    }

    public String getAccuracyTime() {
        return accuracyTime;
    }

    @Deprecated public String getTimestamp() {
        return accuracyTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    /**
     * Returns the stored map itself, so changes made by the caller alter this asset.
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, String> properties) {
        this.properties = properties;
    }
}
